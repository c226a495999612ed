/*
 * Stands in for the renderer configuration inside the image service. Every root-provider lookup,
 * addition and removal resolves the calling thread's configuration through the context manager at
 * call time and forwards to it.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.RootProvider;

import java.util.List;

/**
 * RendererConfiguration.INSTANCE in the image service: forwards to the calling thread's
 * configuration, so a thread sees only its own roots.
 */
final class RendererConfigurationContextRouter extends RendererConfiguration implements AWTRaveImageServiceContextRouter {

	/**
	 * Fetched on each call rather than stored, so the result follows whichever context the calling
	 * thread is in at that moment.
	 */
	private static RendererConfiguration configuration() {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getRendererConfiguration();
	}

	@Override
	public List<RootProvider> getRootProviders() {
		return configuration().getRootProviders();
	}

	@Override
	public RootProvider getRootProviderForNode(SceneNode node) {
		// The lookup by node searches only the calling thread's configuration.
		return configuration().getRootProviderForNode(node);
	}

	@Override
	public void addRootProvider(RootProvider rootProvider) {
		configuration().addRootProvider(rootProvider);
	}

	@Override
	public void removeRootProvider(RootProvider rootProvider) {
		configuration().removeRootProvider(rootProvider);
	}

	@Override
	public void removeRootProviderForNode(SceneNode node) {
		configuration().removeRootProviderForNode(node);
	}
}
