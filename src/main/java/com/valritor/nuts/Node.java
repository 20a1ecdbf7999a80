package com.valritor.nuts;

import android.graphics.Canvas;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A node in the scene tree. sceneX and sceneY are cached and recomputed by setPositionOnScene when
 * this node's position, its parent, or an ancestor's position or anchor changes. Children stay
 * sorted by ascending z.
 */
public class Node {
	protected float x; //x position relative to parent
	protected float y; //y position relative to parent
	private float sceneX; //x position on scene (absolute)
	private float sceneY; //y position on scene (absolute)
	private int z = 0; //z-order: order to draw node relative to parent.
	public Scene scene; //scene where this node resides
	protected Node parent; //this node's parent
	protected float width; //node's width in pixels
	protected float height; //node's height in pixels
	protected float anchorX = 0.5f; //fraction of width where center of node resides
	protected float anchorY = 0.5f; //fraction of height where center of node resides
	protected float sceneAngle; //angle of node on scene, in degrees, clockwise (absolute)
	public float speedX; //node's speed at the x-axis (relative to parent)
	public float speedY; //node's speed at the y-axis (relative to parent)
	public boolean visible = true; //if node is visible
	private float opacity = 255; //opacity of node
	private float scale = 1; //scale of node
	public Object userData; //generic field for user-defined data
	public static boolean enforceStraightAngles = true; //if set to true, angles within 2.0f degrees of 0, 90, 180, 270 or 360 will be snapped to the nearest of them (360 becomes 0).
	protected Vector<Action> actions = new Vector<Action>(); //list of current actions
	protected Vector<Node> children = new Vector<Node>(); //list of children
	private static NodeComparator nodeComparator = new NodeComparator(); //used in sorting children when the z-order changes.
	
	/**
	 * Node's position relative to parent
	 * @param x Node's X position
	 * @param y Node's Y position
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		setPositionOnScene();
	}
	
	/**
	 * Node's X position relative to parent
	 * @return Node's x coordinate
	 */
	public float getX() { return x; }
	
	/**
	 * Node's Y position relative to parent
	 * @return Node's y coordinate
	 */
	public float getY() { return y; }
	
	/**
	 * Node's draw order relative to parent
	 */
	public int getZ() { return z; }
	
	/**
	 * Node's absolute X position on scene
	 * @return Node's x coordinate on scene
	 */
	public float getSceneX() { return sceneX; }
	
	/**
	 * Node's absolute Y position on scene
	 * @return Node's y coordinate on scene
	 */
	public float getSceneY() { return sceneY; }
	
	/**
	 * Node's parent, or null if the node has no parent
	 * @return Node's parent node
	 */
	public Node getParent() { return parent; }
	
	/**
	 * Node's anchor point, as a fraction of width and height
	 * @param aX Anchor point x coordinate
	 * @param aY Anchor point y coordinate
	 */
	public void setAnchorPoint(float aX, float aY) {
		this.anchorX = aX;
		this.anchorY = aY;
		// Only the children move. A node's scene position does not depend on its own anchor, but
		// each child's position does.
		for (int i = 0; i < children.size(); i++)
			children.elementAt(i).setPositionOnScene();
	}
	
	/**
	 * Changes where to draw this node relative to its parent
	 * @param zOrder New draw order
	 */
	public void setZOrder(int zOrder) {
		if (this.z != zOrder) {
			this.z = zOrder;
			// Re-sorting the parent's list keeps draw order equal to z order. Collections.sort is
			// stable, so children with equal z keep their insertion order.
			if (parent != null) {
				Collections.sort(parent.children, nodeComparator);
			}
		}
	}
	
	/**
	 * Node's rotation degree on the scene
	 * @return angle, in degrees
	 */
	public float getSceneAngle() { return sceneAngle; }
	
	/**
	 * Changes sceneAngle (absolute)
	 * @param angle New angle, in degrees
	 */
	public void setSceneAngle(float angle) {
		// Normalizes into [0, 360). For example, -450 becomes -90 by the remainder and then 270.
		// Only this node's angle is stored; children keep their own.
		if (Math.abs(angle) >= 360) angle = (angle % 360);
		if (angle < 0) angle = angle + 360;
		// Snapping is inclusive at 2 degrees: 358 and 1.5 both become 0, 92 becomes 90, and 92.5
		// stays as it is.
		if (enforceStraightAngles) {
			final float SNAP_TOLERANCE = 2.0f;
			if (Math.abs(0.0f - angle) <= SNAP_TOLERANCE) angle = 0.0f;
			if (Math.abs(90.0f - angle) <= SNAP_TOLERANCE) angle = 90.0f;
			if (Math.abs(180.0f - angle) <= SNAP_TOLERANCE) angle = 180.0f;
			if (Math.abs(270.0f - angle) <= SNAP_TOLERANCE) angle = 270.0f;
			if (Math.abs(360.0f - angle) <= SNAP_TOLERANCE) angle = 0.0f;
		}
		this.sceneAngle = angle;
	}
	
	/**
	 * Each ancestor adds its x,y minus its anchor share of its size, so a child's x,y is measured
	 * from the parent's top-left corner. Example: a parent at x=100 with width 40, anchorX 0.5 and
	 * no parent of its own puts a child at x=10 at sceneX 100 - 20 + 10 = 90.
	 */
	private void setPositionOnScene() {
		Node p = parent;
		sceneX = this.x;
		sceneY = this.y;
		while(p != null) {
			sceneX += p.x - p.anchorX * p.width;
			sceneY += p.y - p.anchorY * p.height;
			p = p.parent;
		}
		// It is necessary to make all children adjust their positions as well
		for(int i=0; i<children.size(); i++)
			children.elementAt(i).setPositionOnScene();
	}
	
	/**
	 * Wrapper for setSize(width, height, false)
	 */
	public void setSize(float width, float height) {
		setSize(width, height, false);
	}
	
	/**
	 * Changes size of node. If scaleChildPositions is set to true, the
	 * positions of all children are scaled by the ratio between the
	 * new and the old size.
	 * @param width New node width
	 * @param height New node height
	 * @param scaleChildPositions If true, children will be repositioned to fit in
	 * new size.
	 * @see #setSize(float, float)
	 */
	public void setSize(float width, float height, boolean scaleChildPositions) {
		// ratios between the new and the old size
		float xScale = width/this.width;
		// The ratios use the old size, so they are taken before the fields are overwritten. An old
		// width or height of zero gives an infinite or NaN ratio, so scale child positions only
		// after a non-zero size is set.
		float yScale = height/this.height;
		this.width = width;
		this.height = height;
		
		if (scaleChildPositions) {
			for(int i=0; i<children.size(); i++)
			{
				Node element = children.elementAt(i);
				element.setPosition(element.getX() * xScale, element.getY() * yScale);
			}
		}
	}
	
	/**
	 * Node's width, in pixels
	 */
	public float getWidth() { return width; }
	
	/**
	 * Node's height, in pixels
	 */
	public float getHeight() { return height; }
	
	/**
	 * Opacity of node
	 * @return Node's opacity
	 */
	public float getOpacity() { return this.opacity; }
	
	/**
	 * Changes opacity setting of this node and all of its children
	 * @param opacity New opacity
	 * @see #setOpacity(float, boolean)
	 */
	public void setOpacity(float opacity) {
		this.setOpacity(opacity, true);
	}
	
	/**
	 * Changes opacity
	 * @param opacity New opacity
	 * @param toChildren Whether to set opacity on this node's children
	 */
	public void setOpacity(float opacity, boolean toChildren) {
		this.opacity = opacity;
		if (toChildren) {
			// Passing the value down replaces every descendant's own opacity.
			for(int i=0; i<children.size(); i++)
				children.elementAt(i).setOpacity(opacity, true);
		}
	}
	
	/**
	 * Proportion of size of node. For example, a value of 2.0f
	 * will draw the node at twice its normal size (double of
	 * width and height).
	 * @return Scale of node
	 */
	public float getScale() { return this.scale; }
	
	/**
	 * Changes scale setting of this node and all of its children
	 * @param scale New scale
	 * @see #setScale(float, boolean)
	 */
	public void setScale(float scale) {
		this.setScale(scale, true);
	}
	
	/**
	 * Changes scale of node
	 * @param scale New scale
	 * @param toChildren Whether to set scale of this node's children
	 */
	public void setScale(float scale, boolean toChildren) {
		this.scale = scale;
		if (toChildren) {
			// Passing the value down replaces every descendant's own scale.
			for(int i=0; i<children.size(); i++)
				children.elementAt(i).setScale(scale, true);		
		}
	}
	
	/**
	 * Checks if the node's bounds contain the coordinates pX and pY
	 * @param pX X coordinate
	 * @param pY Y coordinate
	 */
	public boolean containsPoint(float pX, float pY) {
		return containsPoint(pX, pY, 0);
	}
	
	/**
	 * Checks if the node's bounds contain a coordinate, with a padding
	 * @param pX X coordinate
	 * @param pY Y coordinate
	 * @param padding Tolerance margin (offset)
	 */
	public boolean containsPoint(float pX, float pY, float padding) {
		// Edges count as inside. Example: sceneX 100, width 40, anchorX 0.5 and padding 5 accept
		// pX from 75 to 125. Scale and angle are ignored.
		float left = sceneX - anchorX * width - padding;
		float right = width + left + 2 * padding;
		float top = sceneY - anchorY * height - padding;
		float bottom = height + top + 2 * padding;
        			        
		if (pX < left || pX > right || pY < top || pY > bottom) {                                      
			return false;                   
		}
        return true;
	}
	
	/**
	 * Adds an action to this node
	 * @param a Action to be added
	 */
	public void addAction(Action a) {
		actions.addElement(a);
	}
	
	/**
	 * Removes an action from this node
	 * @param a Action to be removed
	 */
	public void removeAction(Action a){
		actions.removeElement(a);
	}
	
	/**
	 * Cancel all actions on this node. Child nodes remain unaffected
	 * @see #removeAction(Action)
	 */
	public void removeAllActions() { actions.clear(); }
	
	/**
	 * Check if this node currently has a particular action
	 * @param a Action to be verified
	 */
	public boolean hasAction(Action a) { return actions.contains(a); }
	
	/*
	 * Used internally to change scene reference
	 */
	protected void setScene(Scene scene) {
		this.scene = scene;
		for(int i=0; i<children.size(); i++)
			children.elementAt(i).setScene(scene);
	}
	
	/**
	 * Adds a child to this node
	 * @param child
	 */
	public void addChild(Node child) {
		// parent is set first because setPositionOnScene walks the parent chain. The scene
		// reference is pushed to the whole subtree. A node already in this list, or still in
		// another parent's list, is not removed from it.
		child.parent = this;
		child.setScene(this.scene);
		child.setPositionOnScene();
		children.addElement(child);
		Collections.sort(children, nodeComparator);
	}
	
	/**
	 * Adds a child to this node, setting draw order before adding to list
	 * @param child
	 * @param zOrder
	 */
	public void addChild(Node child, int zOrder) {
		// z is set directly rather than through setZOrder, which would re-sort a previous parent's
		// list. addChild sorts this list.
		child.z = zOrder;
		addChild(child);
	}
	
	/**
	 * Removes a child and clears its reference to this node as parent.
	 * @param child
	 */
	public void removeChild(Node child) {
		// The child keeps its scene reference and its cached scene position.
		if(child != null)
			child.parent = null;
		children.removeElement(child);
	}
	
	/**
	 * Checks if Node child is a child of this node
	 * @param child
	 */
	public boolean hasChild(Node child) {
		if(child == null) return false;
		return children.contains(child);
	}
	
	/**
	 * Wipes all children of this node. The removed children keep
	 * their reference to this node as parent.
	 */
	public void removeAllChildren() {
		// Cleared children keep their parent and scene references.
		children.clear();
	}
	
	// Runs this node's actions, then steps its children
	public void step(int timeElapsed) {
		int i;
		Action a;
		
		for(i = 0; i<actions.size(); i++) {
			a = actions.elementAt(i);
			a.step(this, timeElapsed);
			if (a.isDone(this, timeElapsed)) {
				// Removing a finished action shifts the rest down by one. i steps back so the
				// action that moved into slot i still runs this step.
				actions.removeElement(a);
				i--;
			}
		}
		
		for(i=0; i<children.size(); i++) {
			children.elementAt(i).step(timeElapsed);
		}
	}
	
	/**
	 * A base node draws nothing of its own, and hiding it hides its whole subtree. Children draw
	 * in list order, so lower z ends up underneath.
	 */
	public void draw(Canvas graphics) {
		if(!visible) return;
		for(int i=0; i<children.size(); i++)
			children.elementAt(i).draw(graphics);
	}
	
	private static class NodeComparator implements Comparator<Node>{
		public int compare(Node node1, Node node2) {
			return (node1.z - node2.z);
		}
	}
}
