package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Particles come from a fixed pool of maxParticles; an expired slot is refilled instead of
 * allocating a new object. Particles live in scene coordinates taken at emission, so moving the
 * system later does not move live particles.
 */
public class ParticleSystem extends Node {
	private Paint paint = new Paint();
	private Particle[] particles;
    private float life, lifeVar;
    private Bitmap bitmap;
    private float timeSinceLastEmission;
    private float emissionRate;
    private float Vx0, Vy0;
    private float width0, height0;
    private float xVar = 0;
    private float yVar = 0;
    private float VxVar = 0;
    private float VyVar = 0;
    private float Gx = 0;
    private float Gy = 0;
    private float growthX = 0;
    private float growthY = 0;
    private float fadeRate = 0;
    private boolean emitting = true;
    
    /**
     * Creates a particle system with the parameters provided.
     * @param bm Bitmap drawn for each particle
     * @param emissionRate Particles emitted per second
     * @param maxParticles Maximum number of particles alive at once
     * @param life In milliseconds
     * @param lifeVar In milliseconds
     */
    public ParticleSystem(Bitmap bm, int emissionRate, int maxParticles, float life, float lifeVar) {
    	super();
    	bitmap = bm;
    	this.life = life;
    	this.lifeVar = lifeVar;
    	this.emissionRate = emissionRate;
    	particles = new Particle[maxParticles];
    	for (int i = 0; i < maxParticles; i++) {
    		particles[i] = new Particle();
    	}
    }
    
    /**
     * Emitted particle will spawn at (sceneX + scatterX * randomFloat - 0.5f * scatterX, 
     * sceneY + scatterY * randomFloat - 0.5f * scatterY)
     */
    public void setScatter(float scatterX, float scatterY) {
    	xVar = scatterX;
    	yVar = scatterY;
    }
    
    /**
     * Particles will be emitted at pixelsPerSecondX + pixelsPerSecondXVar * randomFloat - 0.5f * pixelsPerSecondXVar.
     * The same formula will be used for the Y axis.
     */
    public void setSpeed(float pixelsPerSecondX, float pixelsPerSecondY,
    		float pixelsPerSecondXVar, float pixelsPerSecondYVar) {
    	Vx0 = pixelsPerSecondX;
    	Vy0 = pixelsPerSecondY;
    	VxVar = pixelsPerSecondXVar;
    	VyVar = pixelsPerSecondYVar;
    }
    
    /** Parameters used to control gravity */
    public void setGravity(float Gx, float Gy) {
    	this.Gx = Gx;
    	this.Gy = Gy;
    }
    
    public void setParticleSize(float particleWidth, float particleHeight) {
    	width0 = particleWidth;
    	height0 = particleHeight;
    }
    
	/** Grow/shrink emitted particles. Growth rates are measured in pixels/second */
	public void setGrowthRate(float growthRateX, float growthRateY) {
		this.growthX = growthRateX;
		this.growthY = growthRateY;
	}
	
	/** Opacity change per second; opacity stays between fully transparent (0) and fully opaque (255) */
	public void setFadeRate(float fadeRate) {
		this.fadeRate = fadeRate;
	}
	
	/** Enables particle system (emitting new particles) */
	public void activate() { emitting = true; }
	
	/** Disables particle creation. */
	public void deactivate() {
		this.emitting = false;
	}
    
    private void emitParticle(Particle p) {
    	// The spread is centered because (nextFloat - 0.5) lies in [-0.5, 0.5). A scatter of 20
    	// places particles within 10 pixels either side.
    	float x = getSceneX() + xVar * (Utilities.random.nextFloat() - 0.5f);
    	float y = getSceneY() + yVar * (Utilities.random.nextFloat() - 0.5f);
    	p.init(x, y);
    	float Vx = Vx0 + VxVar * (Utilities.random.nextFloat() - 0.5f);
    	float Vy = Vy0 + VyVar * (Utilities.random.nextFloat() - 0.5f);
    	p.setSpeed(Vx, Vy);
    	p.setSize(width0, height0);
    }
    
	public void step(int timeElapsed) {
		super.step(timeElapsed);
		// Live particles advance before new ones are emitted, so a fresh particle is not moved in
		// the step that creates it.
		for(int i=0; i < particles.length; i++) {
			particles[i].update(timeElapsed);
		}
		if (emitting) {
			timeSinceLastEmission += timeElapsed;
			// Only whole particles are emitted: 30 per second over 50 ms gives 1.5, so 1 is
			// emitted. The timer then resets to zero, so the remaining 0.5 is not carried over.
			// Particles due while every slot is in use are never emitted later.
			int pCount = (int)(timeSinceLastEmission / 1000.0f * emissionRate);
			if (pCount > 0) {
				timeSinceLastEmission = 0;
				for(int i=0; i < particles.length && pCount > 0; i++) {
					if (particles[i].expired) {
						emitParticle(particles[i]);
						pCount --;
					}
				}
			}
		}
	}
	
	public void draw(Canvas graphics) {
		Particle p;
		for(int i=0; i<particles.length; i++) {
			p = particles[i];
			if (p.expired) continue;
			graphics.save();
			// Scaling about the particle center makes the bitmap, drawn centered on p.x,p.y,
			// appear at the particle's width and height.
			float sx = p.width / bitmap.getWidth();
			float sy = p.height / bitmap.getHeight();
			graphics.scale(sx, sy, p.x, p.y);
		    paint.setAlpha((int)p.opacity);
			graphics.drawBitmap(bitmap, p.x - bitmap.getWidth()/2, p.y - bitmap.getHeight()/2, paint);
			graphics.restore();
		}
	}
	
	/**
	 * An inner class, so it can read its system's life, gravity, growth and fade settings.
	 */
	private class Particle {
	    float x;
	    float y;
	    float width;
	    float height;
	    float opacity;
	    boolean expired = true;
	    int age;
	    float particleLife;
	    float Vx;
	    float Vy;
	    
	    void init(float x, float y) {
	    	this.x = x;
	    	this.y = y;
	    	// Lifetime varies by up to half of lifeVar on either side of life.
	    	this.particleLife = life + lifeVar * (Utilities.random.nextFloat() - 0.5f);
	    	this.opacity = 255;
	    	this.age = 0;
	    	expired = false;
	    }
	    
	    void setSpeed(float Vx, float Vy) {
	    	this.Vx = Vx;
	    	this.Vy = Vy;
	    }
	    
	    void setSize(float width, float height) {
	    	this.width = width;
	    	this.height = height;
	    }
	    
	    void update(int timeElapsed) {
	    	if (expired) return;
	    	age += timeElapsed;
	    	// Age is checked before moving, so a particle past its life is not moved in its last
	    	// step.
	    	if (age > particleLife) {
	    		expired = true;
	    		return;
	    	}
	    	float seconds = timeElapsed / 1000.0f;
	    	// Speed takes gravity before position is updated, so the new speed already applies in
	    	// this step.
	    	Vx += Gx * seconds;
	    	Vy += Gy * seconds;
	    	x += Vx * seconds;
	    	y +=  Vy * seconds;
	    	width += growthX * seconds;
	    	height += growthY * seconds;
	    	opacity = Utilities.clampf(opacity + fadeRate * seconds, 0, 255);
	    	// Shrinking to zero size or fading to zero opacity also ends a particle.
	    	if (width <= 0 | height <= 0 | opacity <= 0)
	    		expired = true;
	    }
	}
}
