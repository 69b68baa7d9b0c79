/*
 * Stand-in page (stubs/) of the office server, which cannot be had: an image wider than a phone's
 * screen, which the client fits to the page with a zoom button over it, and a narrow one, which
 * it shows as it is. OfficeServer serves it at SITE + "wide".
 */
package standin;

import com.belnerel.http.parser.Tag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ZoomPage {
	private ZoomPage() {
	}

	static void answer(OfficeServer.Request q, OfficeServer.Answer a) throws IOException {
		PageWriter w = a.page.title("宽图片").line("宽图片 900x300:");
		img(w, "wide.png", 900, 300, gradient(900, 300));
		w.br().line("窄图片 100x50:");
		img(w, "narrow.png", 100, 50, PageWriter.png(100, 50, 0x33AA33));
		w.br().link(OfficeServer.START, "返回首页");
	}

	/** A sized IMG with its image before it: the client fits the image when it lays the IMG out. */
	private static void img(PageWriter w, String name, int width, int height, byte[] data) {
		String src = OfficeServer.SITE + "img/" + name;
		w.image(src + "#" + width + "," + height, data);
		w.el(Tag.TAG_IMG, PageWriter.s(src), PageWriter.i(width, height), null);
	}

	/** A width x height PNG, blue, with red rising from 0 at the left edge to 255 at the right. */
	static byte[] gradient(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, (x * 255 / (width - 1)) << 16 | 0xFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
