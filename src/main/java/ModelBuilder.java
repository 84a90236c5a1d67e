/**
 * Unlit model data, as read from the models archive: vertices, triangles with their colours,
 * textures and labels. Parts are merged, recoloured, retextured and transformed here, then
 * light turns the data into a drawable Model.
 */
public class ModelBuilder extends ChainNode {

	int vertexCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/** Skeleton label of each vertex (animation frames move vertices by label); null when none. */
	int[] vertexLabels;

	int faceCount;
	int[] faceA;
	int[] faceB;
	int[] faceC;
	/** 16-bit HSL colour of each face. */
	short[] faceColour;
	/** 0 smooth (gouraud), 1 flat, 2 hidden. */
	byte[] faceType;
	/** 0 opaque .. 255; null when every face is opaque. */
	byte[] faceAlpha;
	/** Texture id of each face, -1 for none; null when no face is textured. */
	short[] faceTexture;
	/** The vertices where texel (0,0), the right edge and the bottom edge of the texture lie. */
	int[] textureP;
	int[] textureM;
	int[] textureN;
	/** Alpha label of each face (frames change face alpha by label); null when none. */
	int[] faceLabels;

	ModelBuilder() {
	}

	/**
	 * Reads a model file. The format (big-endian; s16 is signed, u8/u16 unsigned):
	 *
	 *   u16 vertexCount
	 *   u16 faceCount
	 *   u8  flags: 1 face alpha, 2 face textures, 4 vertex labels, 8 face labels
	 *   vertexCount x (s16 x, s16 y, s16 z)   y points down: the top of a model has the lowest y,
	 *                                         and y 0 is the ground it stands on
	 *   faceCount x (u16 a, u16 b, u16 c)     vertex indices; a face is drawn only from the side
	 *                                         where a, b, c appear clockwise on the screen
	 *   faceCount x u16 colour                16-bit HSL (hue << 10 | saturation << 7 | lightness)
	 *   faceCount x u8 type                   0 smooth (gouraud), 1 flat, 2 hidden
	 *   flags & 1: faceCount x u8 alpha       0 opaque .. 255
	 *   flags & 2: faceCount x s16 texture    -1 for none; for each face with a texture follow
	 *              u16 p, u16 m, u16 n        the vertices of texel (0,0), of the texture's right
	 *                                         edge and of its bottom edge
	 *   flags & 4: vertexCount x u8 label     skeleton label of each vertex
	 *   flags & 8: faceCount x u8 label       alpha label of each face
	 */
	ModelBuilder(byte[] data) {
		PacketBuffer buffer = new PacketBuffer(data);
		vertexCount = buffer.readUShort();
		faceCount = buffer.readUShort();
		int flags = buffer.readUByteSimple(0);
		vertexX = new int[vertexCount];
		vertexY = new int[vertexCount];
		vertexZ = new int[vertexCount];
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] = (short) buffer.readUShort();
			vertexY[v] = (short) buffer.readUShort();
			vertexZ[v] = (short) buffer.readUShort();
		}
		faceA = new int[faceCount];
		faceB = new int[faceCount];
		faceC = new int[faceCount];
		for (int f = 0; f < faceCount; f++) {
			faceA[f] = buffer.readUShort();
			faceB[f] = buffer.readUShort();
			faceC[f] = buffer.readUShort();
		}
		faceColour = new short[faceCount];
		for (int f = 0; f < faceCount; f++) {
			faceColour[f] = (short) buffer.readUShort();
		}
		faceType = new byte[faceCount];
		for (int f = 0; f < faceCount; f++) {
			faceType[f] = (byte) buffer.readUByteSimple(0);
		}
		if ((flags & 1) != 0) {
			faceAlpha = new byte[faceCount];
			for (int f = 0; f < faceCount; f++) {
				faceAlpha[f] = (byte) buffer.readUByteSimple(0);
			}
		}
		if ((flags & 2) != 0) {
			faceTexture = new short[faceCount];
			textureP = new int[faceCount];
			textureM = new int[faceCount];
			textureN = new int[faceCount];
			for (int f = 0; f < faceCount; f++) {
				faceTexture[f] = (short) buffer.readUShort();
				if (faceTexture[f] != -1) {
					textureP[f] = buffer.readUShort();
					textureM[f] = buffer.readUShort();
					textureN[f] = buffer.readUShort();
				}
			}
		}
		if ((flags & 4) != 0) {
			vertexLabels = new int[vertexCount];
			for (int v = 0; v < vertexCount; v++) {
				vertexLabels[v] = buffer.readUByteSimple(0);
			}
		}
		if ((flags & 8) != 0) {
			faceLabels = new int[faceCount];
			for (int f = 0; f < faceCount; f++) {
				faceLabels[f] = buffer.readUByteSimple(0);
			}
		}
	}

	/** Model id is the group, file the file in it (0); null while the file is not available. */
	static ModelBuilder load(FileArchive archive, int id, int file) {
		byte[] data = archive.getFile(id, file, 481502748);
		return data == null ? null : new ModelBuilder(data);
	}

	/** The same as load. */
	static ModelBuilder loadModel(FileArchive archive, int id, int file) {
		return load(archive, id, file);
	}

	/** Merges the first count parts (null parts are skipped) into one model. */
	ModelBuilder(ModelBuilder[] parts, int count) {
		boolean alpha = false, textures = false, vertexLabelled = false, faceLabelled = false;
		for (int i = 0; i < count; i++) {
			ModelBuilder part = parts[i];
			if (part != null) {
				vertexCount += part.vertexCount;
				faceCount += part.faceCount;
				alpha |= part.faceAlpha != null;
				textures |= part.faceTexture != null;
				vertexLabelled |= part.vertexLabels != null;
				faceLabelled |= part.faceLabels != null;
			}
		}
		vertexX = new int[vertexCount];
		vertexY = new int[vertexCount];
		vertexZ = new int[vertexCount];
		vertexLabels = vertexLabelled ? new int[vertexCount] : null;
		faceA = new int[faceCount];
		faceB = new int[faceCount];
		faceC = new int[faceCount];
		faceColour = new short[faceCount];
		faceType = new byte[faceCount];
		faceAlpha = alpha ? new byte[faceCount] : null;
		if (textures) {
			faceTexture = new short[faceCount];
			textureP = new int[faceCount];
			textureM = new int[faceCount];
			textureN = new int[faceCount];
		}
		faceLabels = faceLabelled ? new int[faceCount] : null;
		int v0 = 0, f0 = 0;
		for (int i = 0; i < count; i++) {
			ModelBuilder part = parts[i];
			if (part == null) {
				continue;
			}
			System.arraycopy(part.vertexX, 0, vertexX, v0, part.vertexCount);
			System.arraycopy(part.vertexY, 0, vertexY, v0, part.vertexCount);
			System.arraycopy(part.vertexZ, 0, vertexZ, v0, part.vertexCount);
			if (part.vertexLabels != null) {
				System.arraycopy(part.vertexLabels, 0, vertexLabels, v0, part.vertexCount);
			}
			for (int f = 0; f < part.faceCount; f++) {
				int to = f0 + f;
				faceA[to] = part.faceA[f] + v0;
				faceB[to] = part.faceB[f] + v0;
				faceC[to] = part.faceC[f] + v0;
				faceColour[to] = part.faceColour[f];
				faceType[to] = part.faceType[f];
				if (part.faceAlpha != null) {
					faceAlpha[to] = part.faceAlpha[f];
				}
				if (textures) {
					faceTexture[to] = part.faceTexture == null ? -1 : part.faceTexture[f];
					if (faceTexture[to] != -1) {
						textureP[to] = part.textureP[f] + v0;
						textureM[to] = part.textureM[f] + v0;
						textureN[to] = part.textureN[f] + v0;
					}
				}
				if (part.faceLabels != null) {
					faceLabels[to] = part.faceLabels[f];
				}
			}
			v0 += part.vertexCount;
			f0 += part.faceCount;
		}
	}

	/** A copy whose vertices, colours and textures can be changed without touching this one. */
	ModelBuilder copy() {
		return new ModelBuilder(new ModelBuilder[] {this}, 1);
	}

	void recolor(short from, short to) {
		for (int f = 0; f < faceCount; f++) {
			if (faceColour[f] == from) {
				faceColour[f] = to;
			}
		}
	}

	void retexture(short from, short to) {
		if (faceTexture != null) {
			for (int f = 0; f < faceCount; f++) {
				if (faceTexture[f] == from) {
					faceTexture[f] = to;
				}
			}
		}
	}

	/** A quarter turn about the vertical axis, the same way as Model.rotate90. */
	void rotate90() {
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v];
			vertexX[v] = vertexZ[v];
			vertexZ[v] = -x;
		}
	}

	/**
	 * Mirrors z (north and south), so that a wall along the west edge stays on it, as a loc's
	 * orientation 4 + o asks; the faces are turned over so that they still face outwards.
	 */
	void mirror() {
		for (int v = 0; v < vertexCount; v++) {
			vertexZ[v] = -vertexZ[v];
		}
		for (int f = 0; f < faceCount; f++) {
			int b = faceB[f];
			faceB[f] = faceC[f];
			faceC[f] = b;
		}
	}

	void translate(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] += x;
			vertexY[v] += y;
			vertexZ[v] += z;
		}
	}

	/** 128 keeps an axis as it is. */
	void scale(int x, int y, int z) {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] = vertexX[v] * x / 128;
			vertexY[v] = vertexY[v] * y / 128;
			vertexZ[v] = vertexZ[v] * z / 128;
		}
	}

	/**
	 * Lights the model into a Model. The light comes from direction (lightX, lightY, lightZ)
	 * (y down, so a negative lightY is light from above). A face side turned to it gets intensity
	 * ambient + contrast / 8, one turned away gets ambient; the lightness of a colour is scaled by
	 * intensity / 128 (a texture's texels by the same factor). Smooth faces are lit per vertex,
	 * from the summed normals of the smooth faces around it; flat faces once.
	 */
	Model light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
		double lightLength = Math.sqrt((double) lightX * lightX + (double) lightY * lightY + (double) lightZ * lightZ);
		double[] faceNx = new double[faceCount], faceNy = new double[faceCount], faceNz = new double[faceCount];
		double[] vertexNx = new double[vertexCount], vertexNy = new double[vertexCount], vertexNz = new double[vertexCount];
		for (int f = 0; f < faceCount; f++) {
			int a = faceA[f], b = faceB[f], c = faceC[f];
			double ux = vertexX[c] - vertexX[a], uy = vertexY[c] - vertexY[a], uz = vertexZ[c] - vertexZ[a];
			double wx = vertexX[b] - vertexX[a], wy = vertexY[b] - vertexY[a], wz = vertexZ[b] - vertexZ[a];
			double nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
			double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
			if (length > 0.0) {
				nx /= length;
				ny /= length;
				nz /= length;
			}
			faceNx[f] = nx;
			faceNy[f] = ny;
			faceNz[f] = nz;
			if (faceType[f] == 0) {
				vertexNx[a] += nx; vertexNy[a] += ny; vertexNz[a] += nz;
				vertexNx[b] += nx; vertexNy[b] += ny; vertexNz[b] += nz;
				vertexNx[c] += nx; vertexNy[c] += ny; vertexNz[c] += nz;
			}
		}
		Model model = new Model();
		model.vertexCount = vertexCount;
		model.verticesX = vertexX.clone();
		model.verticesY = vertexY.clone();
		model.verticesZ = vertexZ.clone();
		model.faceCount = faceCount;
		model.indices1 = faceA.clone();
		model.indices2 = faceB.clone();
		model.indices3 = faceC.clone();
		model.colors1 = new int[faceCount];
		model.colors2 = new int[faceCount];
		model.colors3 = new int[faceCount];
		model.faceAlpha = faceAlpha == null ? null : faceAlpha.clone();
		model.faceTextures = faceTexture == null ? null : faceTexture.clone();
		model.textureP = textureP == null ? null : textureP.clone();
		model.textureM = textureM == null ? null : textureM.clone();
		model.textureN = textureN == null ? null : textureN.clone();
		model.vertexGroups = groups(vertexLabels, vertexCount);
		model.faceGroups = groups(faceLabels, faceCount);
		for (int f = 0; f < faceCount; f++) {
			int colour = faceColour[f] & 0xffff;
			boolean textured = faceTexture != null && faceTexture[f] != -1;
			if (textured) {
				colour = 127;
			}
			if (faceType[f] == 2) {
				model.colors3[f] = -2;
			} else if (faceType[f] == 1) {
				model.colors1[f] = shade(colour, intensity(ambient, contrast, faceNx[f], faceNy[f], faceNz[f], lightX, lightY, lightZ, lightLength), textured);
				model.colors3[f] = -1;
			} else {
				int[] corners = {faceA[f], faceB[f], faceC[f]};
				for (int k = 0; k < 3; k++) {
					int v = corners[k];
					double length = Math.sqrt(vertexNx[v] * vertexNx[v] + vertexNy[v] * vertexNy[v] + vertexNz[v] * vertexNz[v]);
					if (length == 0.0) {
						length = 1.0;
					}
					int lit = shade(colour, intensity(ambient, contrast, vertexNx[v] / length, vertexNy[v] / length, vertexNz[v] / length, lightX, lightY, lightZ, lightLength), textured);
					if (k == 0) {
						model.colors1[f] = lit;
					} else if (k == 1) {
						model.colors2[f] = lit;
					} else {
						model.colors3[f] = lit;
					}
				}
			}
		}
		model.reset();
		return model;
	}

	/** The same as light. */
	Model scaleBuild(int ambient, int contrast, int lightX, int lightY, int lightZ) {
		return light(ambient, contrast, lightX, lightY, lightZ);
	}

	private static int intensity(int ambient, int contrast, double nx, double ny, double nz, int lx, int ly, int lz, double lightLength) {
		double dot = lightLength == 0.0 ? 0.0 : (nx * lx + ny * ly + nz * lz) / lightLength;
		return ambient + (int) (contrast * (dot + 1.0) / 16.0);
	}

	/** The HSL colour with its lightness scaled by intensity / 128; for textures only the lightness. */
	private static int shade(int hsl, int intensity, boolean textured) {
		int lightness = (hsl & 127) * intensity >> 7;
		if (textured) {
			lightness >>= 1;
		}
		if (lightness < 2) {
			lightness = 2;
		} else if (lightness > 126) {
			lightness = 126;
		}
		return textured ? lightness : hsl & ~127 | lightness;
	}

	/** For each label the indices that carry it; null without labels. */
	private static int[][] groups(int[] labels, int count) {
		if (labels == null) {
			return null;
		}
		int[] sizes = new int[256];
		for (int i = 0; i < count; i++) {
			sizes[labels[i]]++;
		}
		int[][] groups = new int[256][];
		for (int label = 0; label < 256; label++) {
			groups[label] = new int[sizes[label]];
			sizes[label] = 0;
		}
		for (int i = 0; i < count; i++) {
			groups[labels[i]][sizes[labels[i]]++] = i;
		}
		return groups;
	}
}
