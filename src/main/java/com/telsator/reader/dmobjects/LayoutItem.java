/*
 * Holds the name, position and size of an item on a page, plus the scale factors applied to it.
 * Declares the page lifecycle callbacks each concrete item implements. The geometry starts in
 * unscaled units, and scale() converts it in place.
 */
package com.telsator.reader.dmobjects;

import android.widget.FrameLayout;

/**
 * Base for items placed on a page at an absolute pixel rectangle; subclasses create their views in
 * onPageAttach and release them in onPageDetach and onPageRecycled.
 */
public abstract class LayoutItem {
	// =============================================================================================
	// PRIVATE MEMBERS
	// =============================================================================================
	private String name = null;
	/**
	 * Position and size default to zero when the no-argument constructor is used.
	 */
	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;
	
	// =============================================================================================
	// PROTECTED MEMBERS
	// =============================================================================================
	protected float scaleX = 1.0f;
	/**
	 * Both factors stay 1.0 until scale() is called. Subclasses read them, for example to scale a
	 * bitmap.
	 */
	protected float scaleY = 1.0f;
	
	// =============================================================================================
	// PUBLIC METHODS
	// =============================================================================================
	public LayoutItem(){
	}

	public LayoutItem(String name, int left, int top, int width, int height){
		this.name = name;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Truncates toward zero and replaces the factors instead of multiplying them. Calling it twice
	 * therefore compounds the rectangle: left 100 at scaleX 1.5 becomes 150, then 225. As another
	 * example, width 101 at 0.5 becomes 50.
	 */
	public void scale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.left = (int) (this.left * scaleX);
		this.top = (int) (this.top * scaleY);
		this.width = (int) (this.width * scaleX);
		this.height = (int) (this.height * scaleY);
	}
	
	/**
	 * The setters store values as given, without applying the current scale factors.
	 */
	public final void setLeft(int left){
		this.left = left;
	}
	
	public final void setTop(int top){
		this.top = top;
	}
	
	public final void setWidth(int width){
		this.width = width;
	}
	
	public final void setHeight(int height){
		this.height = height;
	}
	
	public final String getName(){
		return this.name;
	}
	
	public final int getLeft(){
		return this.left;
	}
	
	public final int getTop(){
		return this.top;
	}
	
	public final int getWidth(){
		return this.width;
	}
	
	public final int getHeight(){
		return this.height;
	}
	
	//******** PUBLIC ABSTRACT METHODS ********/	
	public abstract void onPageLoad(FrameLayout container);
	public abstract void onPageStart(FrameLayout container);
	public abstract void onPageBlur(FrameLayout container);
	public abstract void onPageRecycled(FrameLayout container);
	public abstract void onPageAttach(FrameLayout container);
	public abstract void onPageDetach(FrameLayout container);
	public abstract void onPageLeave(FrameLayout container);
	public abstract void onPageLeaveCancelled(FrameLayout container);
}
