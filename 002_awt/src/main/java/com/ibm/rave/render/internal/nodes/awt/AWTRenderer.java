package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.awt.internal.RavePanelDelegate;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.KeyboardEvent;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.event.WheelEvent;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.render.event.EventManager;
import com.ibm.rave.render.event.NativeEventListener;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

/**
 * The renderer of a RavePanel: each finished picture goes to the panel, and the panel's mouse,
 * wheel and key input goes into the scene.
 */
public class AWTRenderer extends AWTAbstractRenderer {

	private final RavePanelDelegate delegate;

	public AWTRenderer(RootSceneItem root, RavePanelDelegate delegate) {
		super(root);
		this.delegate = delegate;
	}

	/**
	 * Hands a copy of the picture to the panel and repaints it, so that Swing paints a finished
	 * picture while the next pass draws.
	 */
	@Override
	public void finish() {
		super.finish();
		BufferedImage image = getRenderImage();
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		image.copyData(copy.getRaster());
		delegate.setRenderImage(copy);
		delegate.repaint();
	}

	@Override
	protected EventManager createEventManager() {
		return new EventManager(this) {
			@Override
			protected Object addNativeEventListener(String type, NativeEventListener listener) {
				Bridge bridge = new Bridge(type, listener);
				RavePanel panel = delegate.getPanel();
				panel.addMouseListener(bridge);
				panel.addMouseMotionListener(bridge);
				panel.addMouseWheelListener(bridge);
				panel.addKeyListener(bridge);
				if (type.startsWith("key")) {
					panel.setFocusable(true);
					// TAB and shift+TAB reach the key listeners instead of moving Swing focus.
					panel.setFocusTraversalKeysEnabled(false);
				}
				return bridge;
			}

			@Override
			protected void removeNativeEventListener(String type, Object handle) {
				Bridge bridge = (Bridge) handle;
				RavePanel panel = delegate.getPanel();
				panel.removeMouseListener(bridge);
				panel.removeMouseMotionListener(bridge);
				panel.removeMouseWheelListener(bridge);
				panel.removeKeyListener(bridge);
			}
		};
	}

	/**
	 * Turns the AWT events of one DOM event type into scene events, which it hands on from the Rave
	 * timer thread, where the scene is rendered. Leaving the panel gives a mousemove far outside it,
	 * which ends the hover.
	 */
	private static final class Bridge extends MouseAdapter implements KeyListener {
		private final String type;
		private final NativeEventListener listener;

		Bridge(String type, NativeEventListener listener) {
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			handle(e.getClickCount() == 2 && "dblclick".equals(type) ? "dblclick" : "click", e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			handle("mousedown", e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			handle("mouseup", e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			handle("mousemove", e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			handle("mousemove", e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			handle("mousemove", e);
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			handle("wheel", e);
		}

		@Override
		public void keyPressed(KeyEvent e) {
			handle("keydown", e);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			handle("keyup", e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			handle("keypress", e);
		}

		private void handle(String domType, InputEvent e) {
			if (!type.equals(domType)) {
				return;
			}
			final UIEvent event;
			if (e instanceof KeyEvent) {
				KeyboardEvent key = new KeyboardEvent(domType);
				key.keyCode = key.which = e.getID() == KeyEvent.KEY_TYPED ? ((KeyEvent) e).getKeyChar() : ((KeyEvent) e).getKeyCode();
				event = key;
			} else {
				MouseEvent m = (MouseEvent) e;
				if (m instanceof MouseWheelEvent) {
					WheelEvent wheel = new WheelEvent(domType);
					wheel.deltaMode = 1;
					wheel.deltaY = ((MouseWheelEvent) m).getPreciseWheelRotation() * ((MouseWheelEvent) m).getScrollAmount();
					event = wheel;
				} else {
					event = new UIEvent(domType);
				}
				boolean out = m.getID() == MouseEvent.MOUSE_EXITED;
				event.clientX = event.pageX = out ? Integer.MIN_VALUE : m.getX();
				event.clientY = event.pageY = out ? Integer.MIN_VALUE : m.getY();
				event.screenX = m.getXOnScreen();
				event.screenY = m.getYOnScreen();
				event.button = Math.max(0, m.getButton() - 1);
			}
			event.altKey = e.isAltDown();
			event.ctrlKey = e.isControlDown();
			event.metaKey = e.isMetaDown();
			event.shiftKey = e.isShiftDown();
			Rave.timer.addEvent(new TimerEvent() {
				@Override
				public boolean run(double elapsed) {
					listener.handleEvent(event);
					return true;
				}
			});
		}
	}
}
