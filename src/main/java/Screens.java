/*
 * Colour constants and static drawing helpers for the title screen and centred message boxes.
 * setScreenSize saves the canvas size in static fields, and all helpers but fillColorRect fill or
 * centre with those fields, so it must be called before drawing; until then width and height are
 * 0. Each box helper picks a font and sizes a white panel to its widest line plus 15 pixels. It
 * then centres the panel, outlines it three times in black and draws each line horizontally
 * centred.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Screens {
	
	/**
	 * Colours are 0xRRGGBB values as taken by Graphics.setColor(int).
	 */
	public static final int WHITE = 0xffffff;
	public static final int BLACK = 0x000000;
	public static final int RED = 0xff0000;
	public static final int YELLOW = 0xffff00;
	public static final int CREAM = 0xffff66;
	public static final int BLUE = 0x0000ff;
	public static final int LIGHT_GREEN = 0x99ff66;
	public static final int BRIGHT_BLUE = 0x3399ff;
	public static final int LIGHT_RED = 0xff6666;
	
	private static final int GREEN = 0x00cc00;
	private static final int PANEL_WHITE = WHITE;
	private static final int TEXT_BLACK = BLACK;
	
	private static int screenHeight;
	private static int screenWidth;
	
	public static void setScreenSize(Canvas c) {
		screenHeight = c.getHeight();
		screenWidth = c.getWidth();
	}
	
	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0,0,screenWidth,screenHeight);
	}
	
	public static void fillColorRect(Graphics g, int color, int x, int y, int width, int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
	
	public static void drawTitleScreen(Graphics g) {
		fillBackground(g,GREEN);
		g.setColor(TEXT_BLACK);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int titleHeight = g.getFont().getHeight();
		g.drawString("GT Sudoku", screenWidth/2, screenHeight/2 - titleHeight, 
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(Sudoku.copyright, screenWidth/2, screenHeight/2, 
				Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawBoldTwoLineBox(Graphics g, String s1, String s2) {		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int w1 = g.getFont().stringWidth(s1) + 15;
		int w2 = g.getFont().stringWidth(s2) + 15;
		int w = (w2 > w1) ? w2 : w1;
		int h = g.getFont().getHeight();
		// Two line heights plus 18 leaves 9 pixels above the first line, which is drawn at y+9,
		// and 9 below the second.
		int hTotal = (2 * h) + 18;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - hTotal) / 2;
		g.setColor(PANEL_WHITE);
		g.fillRect(x,y,w,hTotal);	
		g.setColor(TEXT_BLACK);
		// An outer border plus two inner ones inset by 2 and 3 pixels gives a double-weight frame
		// with a one-pixel gap.
		g.drawRect(x,y,w,hTotal);
		g.drawRect(x+2,y+2,w-4,hTotal-4);
		g.drawRect(x+3,y+3,w-6,hTotal-6);
		g.drawString(s1, screenWidth/2, y + 9, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s2, screenWidth/2, y+h + 9, Graphics.HCENTER | Graphics.TOP);	
	}

	public static void drawTwoLineBox(Graphics g, String s1, String s2) {
		// Same layout as drawBoldTwoLineBox but with the small plain font.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int w1 = g.getFont().stringWidth(s1) + 15;
		int w2 = g.getFont().stringWidth(s2) + 15;
		int w = (w2 > w1) ? w2 : w1;
		int h = g.getFont().getHeight();
		int hTotal = (2 * h) + 18;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - hTotal) / 2;
		g.setColor(PANEL_WHITE);
		g.fillRect(x,y,w,hTotal);	
		g.setColor(TEXT_BLACK);
		g.drawRect(x,y,w,hTotal);
		g.drawRect(x+2,y+2,w-4,hTotal-4);
		g.drawRect(x+3,y+3,w-6,hTotal-6);
		g.drawString(s1, screenWidth/2, y + 9, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s2, screenWidth/2, y+h + 9, Graphics.HCENTER | Graphics.TOP);
	}
	
	public static void drawThreeLineBox(Graphics g, String s1, String s2, String s3) {
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int w1 = g.getFont().stringWidth(s1) + 15;
		int w2 = g.getFont().stringWidth(s2) + 15;
		int w = (w2 > w1) ? w2 : w1;
		// Width follows the widest of the three strings, and height adds a third line height.
		int w3 = g.getFont().stringWidth(s3) + 15;
		w =  (w3 > w) ? w3 : w;
		int h = g.getFont().getHeight();
		int hTotal = (3 * h) + 18;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - hTotal) / 2;
		g.setColor(PANEL_WHITE);
		g.fillRect(x,y,w,hTotal);	
		g.setColor(TEXT_BLACK);
		g.drawRect(x,y,w,hTotal);
		g.drawRect(x+2,y+2,w-4,hTotal-4);
		g.drawRect(x+3,y+3,w-6,hTotal-6);
		g.drawString(s1, screenWidth/2, y + 9, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s2, screenWidth/2, y+h + 9, Graphics.HCENTER | Graphics.TOP);
		g.drawString(s3, screenWidth/2, y+(2*h) + 9, Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawBoldOneLineBox(Graphics g, String s1) {		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int w = g.getFont().stringWidth(s1) + 15;
		// One line height plus 15 tall, with the text at y+7.
		int hTotal = g.getFont().getHeight() + 15;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - hTotal) / 2;
		g.setColor(PANEL_WHITE);
		g.fillRect(x,y,w,hTotal);	
		g.setColor(TEXT_BLACK);
		g.drawRect(x,y,w,hTotal);
		g.drawRect(x+2,y+2,w-4,hTotal-4);
		g.drawRect(x+3,y+3,w-6,hTotal-6);
		g.drawString(s1, screenWidth/2, y + 7, Graphics.HCENTER | Graphics.TOP);
	}
	
	public static void drawOneLineBox(Graphics g, String s1) {		
		// Small plain-font version of drawBoldOneLineBox.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int w = g.getFont().stringWidth(s1) + 15;
		int hTotal = g.getFont().getHeight() + 15;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - hTotal) / 2;
		g.setColor(PANEL_WHITE);
		g.fillRect(x,y,w,hTotal);	
		g.setColor(TEXT_BLACK);
		g.drawRect(x,y,w,hTotal);
		g.drawRect(x+2,y+2,w-4,hTotal-4);
		g.drawRect(x+3,y+3,w-6,hTotal-6);
		g.drawString(s1, screenWidth/2, y + 7, Graphics.HCENTER | Graphics.TOP);
	}
}
