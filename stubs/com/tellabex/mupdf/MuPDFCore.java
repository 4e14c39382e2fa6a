/*
 * Stand-in for MuPDF's native core, which no registry serves as a library: it opens a PDF file,
 * counts its pages and renders a page to a Bitmap, doing the work with PDFBox.
 */
package com.tellabex.mupdf;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore {
	private final PDDocument document;
	private final PDFRenderer renderer;

	public MuPDFCore(String path) throws IOException {
		document = PDDocument.load(new File(path));
		renderer = new PDFRenderer(document);
	}

	public int countPages() {
		return document.getNumberOfPages();
	}

	/** Renders the page scaled to the given width in pixels. */
	public Bitmap drawPage(int page, int width) throws IOException {
		float scale = width / document.getPage(page).getCropBox().getWidth();
		BufferedImage image = renderer.renderImage(page, scale);
		int w = image.getWidth(), h = image.getHeight();
		return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
	}

	public void onDestroy() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
