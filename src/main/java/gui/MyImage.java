package gui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

// canvas to show picture on window
public class MyImage extends Canvas {
	
	Image image;
	
	MyImage(Image img) {
		setSize(280, 100);
		image = img;
	}
	
	public void paint(Graphics g){
		// Drawn 100 pixels from the left edge. Passing this as the observer repaints the canvas as
		// the image loads.
		g.drawImage(image, 100, 0, this);
	}
}
