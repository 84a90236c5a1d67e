/**
 * A lit, drawable model (made by ModelBuilder.light). Faces carry shaded HSL colours: colors3 -1
 * marks a flat face (colors1 is its colour), -2 a hidden one; textured faces carry lightness
 * only. The inherited flags field holds the height, encoded (read it as flags * -232730051).
 *
 * Coordinates: x to the right, y down (a model stands on y 0 and rises to negative y), z away
 * from the viewer. Angles are in 2048ths of a turn. A turn by angle a about the vertical axis
 * maps (x, z) to (x cos a + z sin a, z cos a - x sin a); rotate90 is a turn by 512.
 */
public class Model extends Widget {

	/** Mouse picking: while checkMouse, scene draws record in hoveredTags the tags of the models under (mouseX, mouseY), relative to the viewport. */
	static boolean checkMouse;
	static int mouseX;
	static int mouseY;
	static int pickedCount;
	static int[] hoveredTags = new int[1000];

	int vertexCount;
	int[] verticesX;
	int[] verticesY;
	int[] verticesZ;
	int faceCount;
	int[] indices1;
	int[] indices2;
	int[] indices3;
	int[] colors1;
	int[] colors2;
	int[] colors3;
	byte[] faceAlpha;
	short[] faceTextures;
	int[] textureP;
	int[] textureM;
	int[] textureN;
	/** For each skeleton label the vertices that carry it, for each alpha label the faces; null when none. */
	int[][] vertexGroups;
	int[][] faceGroups;

	/** The origin of the rotations and scalings of the running animation frame. */
	static int originX;
	static int originY;
	static int originZ;

	private static int[] viewX = new int[0];
	private static int[] viewY = new int[0];
	private static int[] viewZ = new int[0];
	private static int[] screenX = new int[0];
	private static int[] screenY = new int[0];
	private static long[] order = new long[0];

	Model() {
	}

	/**
	 * The first count models (null ones skipped) as one, for a mob drawn with its spot animation
	 * or attached loc model. The parts' arrays are copied; the animation groups are dropped.
	 */
	Model(Model[] parts, int count) {
		boolean alpha = false, textures = false;
		for (int i = 0; i < count; i++) {
			if (parts[i] != null) {
				vertexCount += parts[i].vertexCount;
				faceCount += parts[i].faceCount;
				alpha |= parts[i].faceAlpha != null;
				textures |= parts[i].faceTextures != null;
			}
		}
		verticesX = new int[vertexCount];
		verticesY = new int[vertexCount];
		verticesZ = new int[vertexCount];
		indices1 = new int[faceCount];
		indices2 = new int[faceCount];
		indices3 = new int[faceCount];
		colors1 = new int[faceCount];
		colors2 = new int[faceCount];
		colors3 = new int[faceCount];
		faceAlpha = alpha ? new byte[faceCount] : null;
		if (textures) {
			faceTextures = new short[faceCount];
			textureP = new int[faceCount];
			textureM = new int[faceCount];
			textureN = new int[faceCount];
		}
		int v0 = 0, f0 = 0;
		for (int i = 0; i < count; i++) {
			Model part = parts[i];
			if (part == null) {
				continue;
			}
			System.arraycopy(part.verticesX, 0, verticesX, v0, part.vertexCount);
			System.arraycopy(part.verticesY, 0, verticesY, v0, part.vertexCount);
			System.arraycopy(part.verticesZ, 0, verticesZ, v0, part.vertexCount);
			System.arraycopy(part.colors1, 0, colors1, f0, part.faceCount);
			System.arraycopy(part.colors2, 0, colors2, f0, part.faceCount);
			System.arraycopy(part.colors3, 0, colors3, f0, part.faceCount);
			for (int f = 0; f < part.faceCount; f++) {
				int to = f0 + f;
				indices1[to] = part.indices1[f] + v0;
				indices2[to] = part.indices2[f] + v0;
				indices3[to] = part.indices3[f] + v0;
				if (part.faceAlpha != null) {
					faceAlpha[to] = part.faceAlpha[f];
				}
				if (textures) {
					faceTextures[to] = part.faceTextures == null ? -1 : part.faceTextures[f];
					if (faceTextures[to] != -1) {
						textureP[to] = part.textureP[f] + v0;
						textureM[to] = part.textureM[f] + v0;
						textureN[to] = part.textureN[f] + v0;
					}
				}
			}
			v0 += part.vertexCount;
			f0 += part.faceCount;
		}
		reset();
	}

	void translate(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			verticesX[v] += x;
			verticesY[v] += y;
			verticesZ[v] += z;
		}
	}

	/**
	 * A copy whose vertices can be moved (animated, scaled, turned) without changing this model.
	 * With shareAlpha the face alpha stays shared, so alpha frames must not be applied to it.
	 */
	Model copy(boolean shareAlpha) {
		Model copy = new Model();
		copy.flags = flags;
		copy.vertexCount = vertexCount;
		copy.verticesX = verticesX.clone();
		copy.verticesY = verticesY.clone();
		copy.verticesZ = verticesZ.clone();
		copy.faceCount = faceCount;
		copy.indices1 = indices1;
		copy.indices2 = indices2;
		copy.indices3 = indices3;
		copy.colors1 = colors1;
		copy.colors2 = colors2;
		copy.colors3 = colors3;
		copy.faceAlpha = shareAlpha || faceAlpha == null ? faceAlpha : faceAlpha.clone();
		copy.faceTextures = faceTextures;
		copy.textureP = textureP;
		copy.textureM = textureM;
		copy.textureN = textureN;
		copy.vertexGroups = vertexGroups;
		copy.faceGroups = faceGroups;
		return copy;
	}

	/** 128 keeps an axis as it is. */
	void scale(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			verticesX[v] = verticesX[v] * x / 128;
			verticesY[v] = verticesY[v] * y / 128;
			verticesZ[v] = verticesZ[v] * z / 128;
		}
		reset();
	}

	/** The same as scale. */
	void applyLighting(int x, int y, int z) {
		scale(x, y, z);
	}

	/** A quarter turn about the vertical axis. */
	void rotate90() {
		for (int v = 0; v < vertexCount; v++) {
			int x = verticesX[v];
			verticesX[v] = verticesZ[v];
			verticesZ[v] = -x;
		}
	}

	/** Tilts the model about the x axis (the pitch of a projectile): y' = y cos - z sin, z' = y sin + z cos. */
	void rotate(int angle) {
		int sin = Rasterizer.sinTable[angle & 2047];
		int cos = Rasterizer.cosTable[angle & 2047];
		for (int v = 0; v < vertexCount; v++) {
			int y = verticesY[v];
			verticesY[v] = y * cos - verticesZ[v] * sin >> 16;
			verticesZ[v] = y * sin + verticesZ[v] * cos >> 16;
		}
	}

	/** Recomputes the height (the rise above y 0) into flags. */
	void reset() {
		int top = 0;
		for (int v = 0; v < vertexCount; v++) {
			if (-verticesY[v] > top) {
				top = -verticesY[v];
			}
		}
		flags = top * -167062251;
	}

	int getHeight() {
		return flags * -232730051;
	}

	/**
	 * One transform of an animation frame, on the vertices whose skeleton label is in labels (for
	 * type 5, the faces whose alpha label is):
	 *   0 origin: the origin becomes the mean of those vertices plus (dx, dy, dz);
	 *   1 move them by (dx, dy, dz);
	 *   2 turn them about the origin: by dz about the z axis, then dx about the x axis (as rotate),
	 *     then dy about the vertical axis;
	 *   3 scale them about the origin by (dx, dy, dz) / 128;
	 *   5 add dx to the alpha of those faces (clamped to 0..255); use it on a copy(false).
	 * A frame starts with a type 0 before its other transforms.
	 */
	void applyTransform(int type, int[] labels, int dx, int dy, int dz) {
		if (type == 5) {
			if (faceGroups == null) {
				return;
			}
			if (faceAlpha == null) {
				faceAlpha = new byte[faceCount];
			}
			for (int label : labels) {
				if (label < faceGroups.length) {
					for (int f : faceGroups[label]) {
						int alpha = (faceAlpha[f] & 255) + dx;
						faceAlpha[f] = (byte) (alpha < 0 ? 0 : alpha > 255 ? 255 : alpha);
					}
				}
			}
			return;
		}
		if (vertexGroups == null) {
			return;
		}
		if (type == 0) {
			int count = 0, sumX = 0, sumY = 0, sumZ = 0;
			for (int label : labels) {
				if (label < vertexGroups.length) {
					for (int v : vertexGroups[label]) {
						sumX += verticesX[v];
						sumY += verticesY[v];
						sumZ += verticesZ[v];
						count++;
					}
				}
			}
			originX = dx + (count > 0 ? sumX / count : 0);
			originY = dy + (count > 0 ? sumY / count : 0);
			originZ = dz + (count > 0 ? sumZ / count : 0);
			return;
		}
		for (int label : labels) {
			if (label >= vertexGroups.length) {
				continue;
			}
			for (int v : vertexGroups[label]) {
				if (type == 1) {
					verticesX[v] += dx;
					verticesY[v] += dy;
					verticesZ[v] += dz;
				} else if (type == 2) {
					int x = verticesX[v] - originX, y = verticesY[v] - originY, z = verticesZ[v] - originZ;
					int sin = Rasterizer.sinTable[dz & 2047], cos = Rasterizer.cosTable[dz & 2047];
					int t = y * sin + x * cos >> 16;
					y = y * cos - x * sin >> 16;
					x = t;
					sin = Rasterizer.sinTable[dx & 2047];
					cos = Rasterizer.cosTable[dx & 2047];
					t = y * cos - z * sin >> 16;
					z = y * sin + z * cos >> 16;
					y = t;
					sin = Rasterizer.sinTable[dy & 2047];
					cos = Rasterizer.cosTable[dy & 2047];
					t = x * cos + z * sin >> 16;
					z = z * cos - x * sin >> 16;
					x = t;
					verticesX[v] = x + originX;
					verticesY[v] = y + originY;
					verticesZ[v] = z + originZ;
				} else if (type == 3) {
					verticesX[v] = (verticesX[v] - originX) * dx / 128 + originX;
					verticesY[v] = (verticesY[v] - originY) * dy / 128 + originY;
					verticesZ[v] = (verticesZ[v] - originZ) * dz / 128 + originZ;
				}
			}
		}
	}

	/** Poses the model by the transforms of one frame, in order. */
	void animate(IndexEntry frame) {
		if (frame == null) {
			return;
		}
		for (int i = 0; i < frame.count; i++) {
			int group = frame.groups[i];
			applyTransform(frame.skeleton.values[group], frame.skeleton.entries[group], frame.dx[i], frame.dy[i], frame.dz[i]);
		}
	}

	/**
	 * Poses the model by frame outside the skeleton groups listed in interleave (ended by a value
	 * above 255) and by other inside them; origin transforms of both always run.
	 */
	void animate(IndexEntry frame, IndexEntry other, int[] interleave) {
		if (frame == null || interleave == null) {
			animate(frame);
			return;
		}
		boolean[] inside = new boolean[256];
		for (int group : interleave) {
			if (group >= 0 && group < 256) {
				inside[group] = true;
			}
		}
		for (int i = 0; i < frame.count; i++) {
			int group = frame.groups[i];
			int type = frame.skeleton.values[group];
			if (type == 0 || !inside[group]) {
				applyTransform(type, frame.skeleton.entries[group], frame.dx[i], frame.dy[i], frame.dz[i]);
			}
		}
		if (other == null) {
			return;
		}
		for (int i = 0; i < other.count; i++) {
			int group = other.groups[i];
			int type = other.skeleton.values[group];
			if (type == 0 || inside[group]) {
				applyTransform(type, other.skeleton.entries[group], other.dx[i], other.dy[i], other.dz[i]);
			}
		}
	}

	/**
	 * Draws the model alone, for item icons and interface models, around Rasterizer's centre:
	 * each vertex is turned by spin about the vertical axis, by roll about the z axis and by yaw
	 * about the vertical axis, moved by (x, y, z), then tilted by pitch about the x axis (as
	 * rotate), and projected. No mouse picking.
	 */
	void transform(int spin, int yaw, int roll, int pitch, int x, int y, int z) {
		transform(spin, yaw, roll, pitch, x, y, z, false);
	}

	/** As above; orthographic: every vertex is projected at the depth of the model's origin. */
	void transform(int spin, int yaw, int roll, int pitch, int x, int y, int z, boolean orthographic) {
		reserve();
		int spinSin = Rasterizer.sinTable[spin & 2047], spinCos = Rasterizer.cosTable[spin & 2047];
		int yawSin = Rasterizer.sinTable[yaw & 2047], yawCos = Rasterizer.cosTable[yaw & 2047];
		int rollSin = Rasterizer.sinTable[roll & 2047], rollCos = Rasterizer.cosTable[roll & 2047];
		int pitchSin = Rasterizer.sinTable[pitch & 2047], pitchCos = Rasterizer.cosTable[pitch & 2047];
		for (int v = 0; v < vertexCount; v++) {
			int vx = verticesX[v], vy = verticesY[v], vz = verticesZ[v];
			int t;
			if (spin != 0) {
				t = vx * spinCos + vz * spinSin >> 16;
				vz = vz * spinCos - vx * spinSin >> 16;
				vx = t;
			}
			if (roll != 0) {
				t = vy * rollSin + vx * rollCos >> 16;
				vy = vy * rollCos - vx * rollSin >> 16;
				vx = t;
			}
			if (yaw != 0) {
				t = vx * yawCos + vz * yawSin >> 16;
				vz = vz * yawCos - vx * yawSin >> 16;
				vx = t;
			}
			vx += x;
			vy += y;
			vz += z;
			t = vy * pitchCos - vz * pitchSin >> 16;
			vz = vy * pitchSin + vz * pitchCos >> 16;
			viewX[v] = vx;
			viewY[v] = t;
			viewZ[v] = vz;
		}
		draw(false, -1, orthographic ? Math.max(Rasterizer.NEAR_Z, y * pitchSin + z * pitchCos >> 16) : 0);
	}

	/**
	 * The scene draw: the model turned by orientation about the vertical axis and placed at
	 * (x, y, z) from the camera, seen by a camera turned by yaw (sin, cos given) and then tilted
	 * down by pitch. Camera-relative point (x, y, z) goes to x' = z sinY + x cosY,
	 * z' = z cosY - x sinY, then y'' = y cosP - z' sinP, z'' = y sinP + z' cosP. Models under the
	 * mouse add tag to hoveredTags (tag -1: never picked).
	 */
	@Override
	void propagateBounds(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int tag) {
		reserve();
		int sin = Rasterizer.sinTable[orientation & 2047], cos = Rasterizer.cosTable[orientation & 2047];
		for (int v = 0; v < vertexCount; v++) {
			int vx = verticesX[v], vz = verticesZ[v];
			if (orientation != 0) {
				int t = vx * cos + vz * sin >> 16;
				vz = vz * cos - vx * sin >> 16;
				vx = t;
			}
			vx += x;
			int vy = verticesY[v] + y;
			vz += z;
			int t = vz * yawSin + vx * yawCos >> 16;
			vz = vz * yawCos - vx * yawSin >> 16;
			vx = t;
			t = vy * pitchCos - vz * pitchSin >> 16;
			vz = vy * pitchSin + vz * pitchCos >> 16;
			viewX[v] = vx;
			viewY[v] = t;
			viewZ[v] = vz;
		}
		draw(checkMouse && Rasterizer.sceneLock && tag != -1, tag, 0);
	}

	private void reserve() {
		if (viewX.length < vertexCount) {
			viewX = new int[vertexCount];
			viewY = new int[vertexCount];
			viewZ = new int[vertexCount];
			screenX = new int[vertexCount];
			screenY = new int[vertexCount];
		}
		if (order.length < faceCount) {
			order = new long[faceCount];
		}
	}

	/**
	 * Projects viewX/Y/Z, then draws the front faces from the farthest to the nearest. A depth
	 * above 0 projects every vertex at that depth (orthographic), with no near plane.
	 */
	private void draw(boolean pick, int tag, int depth) {
		for (int v = 0; v < vertexCount; v++) {
			int vz = depth > 0 ? depth : viewZ[v];
			if (vz >= Rasterizer.NEAR_Z) {
				screenX[v] = Rasterizer.centerX + (viewX[v] << 9) / vz;
				screenY[v] = Rasterizer.centerY + (viewY[v] << 9) / vz;
			}
		}
		int count = 0;
		for (int f = 0; f < faceCount; f++) {
			if (colors3[f] == -2) {
				continue;
			}
			int a = indices1[f], b = indices2[f], c = indices3[f];
			int near = depth > 0 ? 0 : (viewZ[a] < Rasterizer.NEAR_Z ? 1 : 0) + (viewZ[b] < Rasterizer.NEAR_Z ? 1 : 0) + (viewZ[c] < Rasterizer.NEAR_Z ? 1 : 0);
			if (near == 3) {
				continue;
			}
			if (near > 0) {
				// Crossing the near plane: front-facing when the camera (the origin) is on the
				// outer side of the face, whose outward normal is (c - a) x (b - a).
				long ux = viewX[c] - viewX[a], uy = viewY[c] - viewY[a], uz = viewZ[c] - viewZ[a];
				long wx = viewX[b] - viewX[a], wy = viewY[b] - viewY[a], wz = viewZ[b] - viewZ[a];
				if (viewX[a] * (uy * wz - uz * wy) + viewY[a] * (uz * wx - ux * wz) + viewZ[a] * (ux * wy - uy * wx) < 0) {
					order[count++] = (long) (viewZ[a] + viewZ[b] + viewZ[c] + 3 * Rasterizer.NEAR_Z) << 32 | 0x80000000L | f;
				}
				continue;
			}
			long area = (long) (screenX[b] - screenX[a]) * (screenY[c] - screenY[a])
					- (long) (screenY[b] - screenY[a]) * (screenX[c] - screenX[a]);
			if (area <= 0) {
				continue;
			}
			order[count++] = (long) (viewZ[a] + viewZ[b] + viewZ[c]) << 32 | f;
		}
		if (count == 0) {
			return;
		}
		java.util.Arrays.sort(order, 0, count);
		if (pick && pickedCount < hoveredTags.length) {
			for (int i = 0; i < count; i++) {
				int f = (int) order[i];
				if (f >= 0 && covers(indices1[f], indices2[f], indices3[f])) {
					hoveredTags[pickedCount++] = tag;
					break;
				}
			}
		}
		for (int i = count - 1; i >= 0; i--) {
			int f = (int) order[i] & 0x7fffffff;
			int a = indices1[f], b = indices2[f], c = indices3[f];
			Rasterizer.alpha = faceAlpha == null ? 0 : faceAlpha[f] & 255;
			int c1 = colors1[f];
			int c2 = colors3[f] == -1 ? c1 : colors2[f];
			int c3 = colors3[f] == -1 ? c1 : colors3[f];
			int points = 0;
			if ((int) order[i] >= 0) {
				points = corner(points, a, c1);
				points = corner(points, b, c2);
				points = corner(points, c, c3);
			} else {
				points = clip(points, a, c1, b, c2);
				points = clip(points, b, c2, c, c3);
				points = clip(points, c, c3, a, c1);
			}
			for (int k = 2; k < points; k++) {
				if (faceTextures != null && faceTextures[f] != -1) {
					int p = textureP[f], m = textureM[f], n = textureN[f];
					Rasterizer.drawTexturedTriangle(polygonX[0], polygonY[0], polygonX[k - 1], polygonY[k - 1], polygonX[k],
							polygonY[k], polygonC[0], polygonC[k - 1], polygonC[k], viewX[p], viewY[p], viewZ[p], viewX[m],
							viewY[m], viewZ[m], viewX[n], viewY[n], viewZ[n], faceTextures[f]);
				} else if (colors3[f] == -1) {
					Rasterizer.drawFlatTriangle(polygonX[0], polygonY[0], polygonX[k - 1], polygonY[k - 1], polygonX[k],
							polygonY[k], Rasterizer.shadeTable[c1]);
				} else {
					Rasterizer.drawShadedTriangle(polygonX[0], polygonY[0], polygonX[k - 1], polygonY[k - 1], polygonX[k],
							polygonY[k], polygonC[0], polygonC[k - 1], polygonC[k]);
				}
			}
		}
		Rasterizer.alpha = 0;
	}

	private static final int[] polygonX = new int[4];
	private static final int[] polygonY = new int[4];
	private static final int[] polygonC = new int[4];

	private static int corner(int points, int v, int colour) {
		polygonX[points] = screenX[v];
		polygonY[points] = screenY[v];
		polygonC[points] = colour;
		return points + 1;
	}

	/** The part of edge from-to in front of the near plane: its start when in front, and the crossing point. */
	private static int clip(int points, int from, int fromColour, int to, int toColour) {
		boolean fromIn = viewZ[from] >= Rasterizer.NEAR_Z;
		if (fromIn) {
			points = corner(points, from, fromColour);
		}
		if (fromIn != viewZ[to] >= Rasterizer.NEAR_Z) {
			double t = (double) (Rasterizer.NEAR_Z - viewZ[from]) / (viewZ[to] - viewZ[from]);
			double x = viewX[from] + (viewX[to] - viewX[from]) * t;
			double y = viewY[from] + (viewY[to] - viewY[from]) * t;
			polygonX[points] = Rasterizer.centerX + (int) Math.round(x * 512.0 / Rasterizer.NEAR_Z);
			polygonY[points] = Rasterizer.centerY + (int) Math.round(y * 512.0 / Rasterizer.NEAR_Z);
			polygonC[points] = fromColour + (int) ((toColour - fromColour) * t);
			points++;
		}
		return points;
	}

	/** Whether the projected face a, b, c (clockwise) covers the mouse point. */
	private static boolean covers(int a, int b, int c) {
		return edge(a, b) && edge(b, c) && edge(c, a);
	}

	private static boolean edge(int from, int to) {
		return (long) (screenX[to] - screenX[from]) * (mouseY - screenY[from])
				- (long) (screenY[to] - screenY[from]) * (mouseX - screenX[from]) >= 0;
	}
}
