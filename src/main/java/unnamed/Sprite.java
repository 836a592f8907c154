package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of a SpriteData. Flags: 2 plays backwards, 8 holds the last frame, 4 is raised
 * when the animation has ended. Missing art is drawn as a placeholder of the frame's boxes.
 */
public final class Sprite {
	public SpriteData data;
	public int frameIndex;
	/** The current frame's body box relative to the position. */
	public int[] bounds = new int[4];
	private int anim, tick, loops, flags, direction = 1, px, py;

	public Sprite(SpriteData data, int x, int y) {
		this(data, x, y, 0);
	}

	public Sprite(SpriteData data, int x, int y, int anim) {
		this.data = data;
		setPosition(x, y);
		setAnim(anim);
	}

	public Sprite(SpriteData data) {
		this(data, 0, 0, 0);
	}

	short[] row() {
		return data == null || anim < 0 || anim >= data.anims.length ? null : data.anims[anim];
	}

	public void setAnim(int a) {
		anim = a;
		loops = 0;
		flags &= ~4;
		setFrame((flags & 2) != 0 && row() != null ? row()[0] - 1 : 0);
		short[] r = row();
		if (r != null) {
			bounds[0] = -r[2] / 2;
			bounds[1] = -r[3];
			bounds[2] = r[2] / 2;
			bounds[3] = 0;
		}
	}

	public void setFrame(int f) {
		frameIndex = f;
		tick = -1;
	}

	/** Advances one tick. */
	public void update() {
		short[] r = row();
		if (r == null)
			return;
		if (++tick < r[1])
			return;
		tick = 0;
		int next = frameIndex + ((flags & 2) != 0 ? -1 : 1);
		if (next < 0 || next >= r[0]) {
			flags |= 4;
			loops++;
			if ((flags & 8) == 0)
				frameIndex = (flags & 2) != 0 ? r[0] - 1 : 0;
		} else {
			frameIndex = next;
		}
	}

	/** The first tick of the animation. */
	boolean started() {
		return loops == 0 && tick == 0 && frameIndex == 0;
	}

	/** The event code of the event frame on its first tick, else 0. */
	int event() {
		short[] r = row();
		return r != null && tick == 0 && frameIndex == Math.max(r[4], 0) ? r[9] : 0;
	}

	public boolean hasFlag(int f) {
		return (flags & f) != 0;
	}

	public void setFlag(int f) {
		flags |= f;
	}

	public void clearFlag(int f) {
		flags &= ~f;
	}

	public void setMode(int m) {
		flags = m;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int d) {
		direction = d;
	}

	public void setPosition(int x, int y) {
		px = x;
		py = y;
	}

	public void release() {
		data = null;
	}

	/** Draws the placeholder at the position less the camera, in the palette's first colour. */
	public void draw(Graphics g, short[] palette) {
		short[] r = row();
		if (r == null)
			return;
		short[] pal = palette != null ? palette : data.getPalette();
		int c = pal[0] & 0xFFF;
		g.setColor((c >> 8) * 0x110000 + (c >> 4 & 15) * 0x1100 + (c & 15) * 0x11);
		int sx = px - Scene.cameraX, sy = py - Scene.cameraY;
		g.fillRect(sx - r[2] / 2, sy - r[3], r[2], r[3]);
		g.setColor(0xFFFFFF);
		g.drawLine(sx, sy - r[3] / 2, sx + direction * r[2] / 2, sy - r[3] / 2);
		if (r[4] == frameIndex) {
			g.setColor(0xFF0000);
			g.drawRect(sx + (direction > 0 ? r[5] : -r[5] - r[7]), sy + r[6], r[7], r[8]);
		}
	}
}
