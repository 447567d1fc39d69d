/*
 * Maps the Korean nation names of artist data to constants and draws each nation's 16×11 flag with
 * an SWT GC on first request. getFlagImageByKorName resolves the name through byKorName, then
 * returns the flag cached in the EnumMap or draws one through drawFlag. drawFlag paints the
 * colours via paint and adds a grey border. Unknown names share one grey flag, and a cached image
 * found disposed is drawn again.
 */
package com.brametix.model.type;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Nations of artists, by their Korean names (as the Melon service gives them), each with a small
 * drawn flag.
 */
public enum NationType {

	Korea("한국", "대한민국"), //$NON-NLS-1$ //$NON-NLS-2$
	USA("미국"), //$NON-NLS-1$
	UK("영국"), //$NON-NLS-1$
	Japan("일본"), //$NON-NLS-1$
	China("중국"), //$NON-NLS-1$
	Canada("캐나다"), //$NON-NLS-1$
	France("프랑스"), //$NON-NLS-1$
	Germany("독일"), //$NON-NLS-1$
	Italy("이탈리아"), //$NON-NLS-1$
	Sweden("스웨덴"), //$NON-NLS-1$
	Ireland("아일랜드"); //$NON-NLS-1$

	/**
	 * Every paint coordinate assumes this 16×11 size; verticalStripes, for one, splits the width
	 * as 5+6+5.
	 */
	private static final int W = 16;
	private static final int H = 11;

	private static final Map<NationType, Image> flags = new EnumMap<>(NationType.class);
	private static Image neutralFlag;

	private final String[] korNames;

	/**
	 * A nation may carry several names; Korea matches both "한국" and "대한민국".
	 */
	NationType(String... korNames) {
		this.korNames = korNames;
	}

	/**
	 * The flag of the nation with this Korean name; a plain grey flag for a null or unknown name.
	 * The images are cached and must not be disposed by callers.
	 */
	public static Image getFlagImageByKorName(String korName) {
		NationType nation = byKorName(korName);
		if (nation == null) {
			if (neutralFlag == null || neutralFlag.isDisposed()) {
				neutralFlag = drawFlag(null);
			}
			return neutralFlag;
		}
		Image flag = flags.get(nation);
		if (flag == null || flag.isDisposed()) {
			flag = drawFlag(nation);
			flags.put(nation, flag);
		}
		return flag;
	}

	private static NationType byKorName(String korName) {
		if (korName == null) {
			return null;
		}
		// The name is trimmed and then compared exactly, so " 미국 " finds USA; the first match in
		// declaration order wins.
		String name = korName.trim();
		for (NationType nation : values()) {
			for (String n : nation.korNames) {
				if (n.equals(name)) {
					return nation;
				}
			}
		}
		return null;
	}

	private static Image drawFlag(NationType nation) {
		Image image = new Image(Display.getDefault(), W, H);
		GC gc = new GC(image);
		try {
			if (nation == null) {
				fill(gc, 220, 220, 220, 0, 0, W, H);
			} else {
				nation.paint(gc);
			}
			gc.setForeground(new Color(120, 120, 120));
			// SWT draws a rectangle one pixel wider and taller than given, so W-1 by H-1 keeps the
			// border inside the 16×11 image.
			gc.drawRectangle(0, 0, W - 1, H - 1);
		} finally {
			// Released in finally so that a failing paint still frees the GC; the image itself is
			// returned for getFlagImageByKorName to cache.
			gc.dispose();
		}
		return image;
	}

	private void paint(GC gc) {
		switch (this) {
		case Korea:
			fill(gc, 255, 255, 255, 0, 0, W, H);
			gc.setBackground(new Color(205, 46, 58));
			// The upper half of the 7-pixel circle (0 to 180 degrees) is red and the lower half is
			// blue.
			gc.fillArc(5, 2, 7, 7, 0, 180);
			gc.setBackground(new Color(0, 71, 160));
			gc.fillArc(5, 2, 7, 7, 180, 180);
			break;
		case Japan:
			fill(gc, 255, 255, 255, 0, 0, W, H);
			gc.setBackground(new Color(188, 0, 45));
			gc.fillOval(5, 2, 7, 7);
			break;
		case USA:
			for (int y = 0; y < H; y++) {
				// Rows 0, 2, …, 10 are red and the odd rows white, giving 6 red and 5 white lines
				// under the 7×6 blue corner.
				if (y % 2 == 0) {
					fill(gc, 178, 34, 52, 0, y, W, 1);
				} else {
					fill(gc, 255, 255, 255, 0, y, W, 1);
				}
			}
			fill(gc, 60, 59, 110, 0, 0, 7, 6);
			break;
		case UK:
			fill(gc, 1, 33, 105, 0, 0, W, H);
			gc.setForeground(new Color(255, 255, 255));
			gc.setLineWidth(2);
			// The diagonals come first, so the white cross (x 6–9, y 4–6) and the red cross (x
			// 7–8, y 5) drawn after them lie on top.
			gc.drawLine(0, 0, W, H);
			gc.drawLine(0, H, W, 0);
			gc.setLineWidth(1);
			fill(gc, 255, 255, 255, 6, 0, 4, H);
			fill(gc, 255, 255, 255, 0, 4, W, 3);
			fill(gc, 200, 16, 46, 7, 0, 2, H);
			fill(gc, 200, 16, 46, 0, 5, W, 1);
			break;
		case China:
			fill(gc, 238, 28, 37, 0, 0, W, H);
			fill(gc, 255, 255, 0, 2, 2, 3, 3);
			fill(gc, 255, 255, 0, 6, 1, 1, 1);
			fill(gc, 255, 255, 0, 7, 3, 1, 1);
			break;
		case Sweden:
			fill(gc, 0, 106, 167, 0, 0, W, H);
			fill(gc, 254, 204, 0, 5, 0, 2, H);
			fill(gc, 254, 204, 0, 0, 4, W, 2);
			break;
		case Canada:
			fill(gc, 255, 255, 255, 0, 0, W, H);
			fill(gc, 216, 6, 33, 0, 0, 4, H);
			fill(gc, 216, 6, 33, W - 4, 0, 4, H);
			fill(gc, 216, 6, 33, 7, 4, 2, 3);
			break;
		case France:
			verticalStripes(gc, new int[] { 0, 35, 149 }, new int[] { 255, 255, 255 }, new int[] { 237, 41, 57 });
			break;
		case Italy:
			verticalStripes(gc, new int[] { 0, 146, 70 }, new int[] { 255, 255, 255 }, new int[] { 206, 43, 55 });
			break;
		case Ireland:
			verticalStripes(gc, new int[] { 22, 155, 98 }, new int[] { 255, 255, 255 }, new int[] { 255, 136, 62 });
			break;
		case Germany:
			// Bands of 4, 3 and 4 rows fill the 11-pixel height.
			fill(gc, 0, 0, 0, 0, 0, W, 4);
			fill(gc, 221, 0, 0, 0, 4, W, 3);
			fill(gc, 255, 206, 0, 0, 7, W, 4);
			break;
		}
	}

	private static void verticalStripes(GC gc, int[] left, int[] middle, int[] right) {
		fill(gc, left[0], left[1], left[2], 0, 0, 5, H);
		fill(gc, middle[0], middle[1], middle[2], 5, 0, 6, H);
		fill(gc, right[0], right[1], right[2], 11, 0, 5, H);
	}

	private static void fill(GC gc, int r, int g, int b, int x, int y, int w, int h) {
		// fillRectangle paints with the background colour, so that colour is set first.
		gc.setBackground(new Color(r, g, b));
		gc.fillRectangle(x, y, w, h);
	}
}
