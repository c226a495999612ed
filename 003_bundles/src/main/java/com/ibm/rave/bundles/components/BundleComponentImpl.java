/*
 * Base for drawable components. run applies execute once to each node of the given selection,
 * wrapped as its own selector, so a subclass draws per node. Setters return the subclass type T
 * for chaining. Subclasses call preExecute at the start of execute so a registered callback can
 * adjust the component before it draws. It also holds shared helpers for bar borders and label
 * color.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.BundleComponent;
import com.ibm.rave.library.framework.ComponentCallback;

public abstract class BundleComponentImpl<T extends BundleComponentImpl<T>> implements RunFunction<Selection<?>>, BundleComponent {

	private ComponentCallback _preExecuteCallback = null;
	protected RunFunction<Selection<?>> _renderCallback = null;
	
	@Override
	public Object run(Selection<?> context, Object... coords) {
		final BundleComponentImpl<T> contextFinal = this;
				
		context.each( new CallbackFunction<SceneNode>(){	
			@Override
			public void run(SceneNode d, Object data, int index, int groupIndex) {
				// Each node gets its own selector, so one component renders into every node of the
				// selection.
				contextFinal.execute(Rave.select(d));			
			}						
		});	
		
		return null;
	}

	protected abstract void execute(Selector g);
	
	@SuppressWarnings("unchecked")
	public final T setPreExecute(ComponentCallback funct)
	{
		 _preExecuteCallback = funct;
		 return (T)this;
	}
	
	protected final void preExecute()
	{
		// With no callback registered, preExecute does nothing.
		if(_preExecuteCallback != null)
		{
			_preExecuteCallback.callback(this);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final T setRenderCallback(RunFunction<Selection<?>> funct)
	{
		 _renderCallback = funct;
		 return (T)this;
	}
	
	/*
	 * Subclasses must return the string name of the component type
	 */
	public abstract String type();	
	
	// convenience function to update the border color and width of bars 
		
	public void updateBorder(Selection<?> s, String borderWidth, String borderColor  )
	{
		 // A null width skips this pass, leaving current widths unchanged.
		 if(borderWidth != null)
		 {  
			 s.each(new CallbackFunction<SceneNode>(){
	
               	@Override
					public void run(SceneNode context, Object data, int index,
																int groupIndex) {
                // Nodes flagged selected or highlighted keep their stroke, so their emphasis
                // styling is not overwritten.
                if(ObjectConverter.toBoolean(context.getProperty("selected")))
                    return;
                if(ObjectConverter.toBoolean(context.getProperty("highlighted")))
                    return;    
                
				context.setStyle("stroke-width", borderWidth, "");
			}
				 
			});
		 }
		 // A null color skips this pass, and the same selected and highlighted exemption applies
		 // below.
		 if(borderColor != null)
		 {
			 s.each(new CallbackFunction<SceneNode>(){
				 
		        @Override
				public void run(SceneNode context, Object data, int index,
													int groupIndex) {
		        if(ObjectConverter.toBoolean(context.getProperty("selected")))
		            return;
		        if(ObjectConverter.toBoolean(context.getProperty("highlighted")))
		            return;
				context.setStyle("stroke",  borderColor, "");
			}
					 
				});
		 }
	}
	
	/*
	 * return override label color value 
	 */
	public String getDefaultLabelColor(OMap<String,Object> _labelStyle)
	{
		// With no style map at all, black is returned.
		if(_labelStyle == null)
		{
			return "#000000";
		}
		
		Object f = null;
		if(_labelStyle != null)
		{
			// "fill" takes precedence over "color". If neither is set, the result falls back to
			// "#000000".
			f = _labelStyle.get("fill");
			if(f == null)
			{
				f = _labelStyle.get("color");
			}
		}
		if(f == null)
		{
			f = "#000000";
		}
		
		return f.toString();
	}
	
}
