/*
 * Moves the scene's viewport to follow a node on every step while the node is in a scene, and
 * clamps the result to the scene's viewport bounds. With no eye size the viewport is centred on
 * the node. With an eye size, the viewport moves only when the node leaves a box of that size
 * around the viewport centre.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.Node;
import com.valritor.nuts.Utilities;

public class CameraAction extends Action {
	private boolean useEye = false;
	private float eyeHalfWidth, eyeHalfHeight;
	
	public CameraAction() {
		this.useEye = false;
	}
	
	public CameraAction(float eyeWidth, float eyeHeight) {
		this.useEye = true;
		
		this.eyeHalfWidth = eyeWidth / 2;
		this.eyeHalfHeight = eyeHeight / 2;
	}
	
	@Override
	protected boolean isDone(Node node, int dt) {
		// Only a null node ends this action, so it keeps following for as long as it runs.
		return node == null;
	}

	@Override
	protected void step(Node node, int dt) {
		if (node.scene != null) {
			Node vp = node.scene.viewport;		
			float xc, yc;
			xc = vp.getSceneX(); yc = vp.getSceneY();

			if (useEye) {
				float vpCenterX, vpCenterY;
				float vpEyeLeft, vpEyeRight, vpEyeTop, vpEyeBottom;
				
				vpCenterX = vp.getSceneX() + vp.getWidth()/2;
				vpEyeLeft = vpCenterX - this.eyeHalfWidth;
				vpEyeRight = vpCenterX + this.eyeHalfWidth;
				
				vpCenterY = vp.getSceneY() + vp.getHeight()/2;
				vpEyeTop = vpCenterY - this.eyeHalfHeight;
				vpEyeBottom = vpCenterY + this.eyeHalfHeight;
				
				float deltaX=0f, deltaY=0f;
				// Delta is how far the node lies outside the eye box. For example, eye width 100
				// with a viewport at x 0 and width 400 gives a box from 150 to 250, so a node at
				// 280 shifts the viewport by 30.
				if (vpEyeLeft > node.getSceneX()) deltaX = node.getSceneX() - vpEyeLeft;
				if (vpEyeRight < node.getSceneX()) deltaX = node.getSceneX() - vpEyeRight;
				if (vpEyeTop > node.getSceneY()) deltaY = node.getSceneY() - vpEyeTop;
				if (vpEyeBottom < node.getSceneY()) deltaY = node.getSceneY() - vpEyeBottom;
				
				xc = Utilities.clampf(xc + deltaX, node.scene.minViewportX, node.scene.maxViewportX);
				yc = Utilities.clampf(yc + deltaY, node.scene.minViewportY, node.scene.maxViewportY);
			} else {
				// The viewport's corner is placed half a viewport before the node so that the node
				// sits at its centre, before clamping.
				xc = Utilities.clampf(node.getSceneX() - vp.getWidth()/2, node.scene.minViewportX, node.scene.maxViewportX);
				yc = Utilities.clampf(node.getSceneY() - vp.getHeight()/2, node.scene.minViewportY, node.scene.maxViewportY);
			}
			
			vp.setPosition(xc, yc);
		}
	}

}
