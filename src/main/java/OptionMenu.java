/*
 * Draws a list of text items as a bordered box with a highlight bar on the selected entry, and
 * moves that selection in response to key actions. The titled constructor paints a filled
 * background and a centered title, with the box centered below them. The compact constructor
 * paints only the box, centered in the given height, over whatever is already drawn. keyPressed
 * changes the selected index that paint reads, then asks the canvas to repaint; on FIRE it hands
 * the index to the canvas, which must be a SudokuCanvas. Colors stay zero until setColors or
 * setPopupColors is called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionMenu {
  private String[] items;
  private String title;
  private int width;
  private int height;
  private Font titleFont;
  private Font itemFont;
  private int backgroundColor;
  private int textColor;
  private int fillColor;
  private int highlightColor;
  private int borderColor;
  private boolean compact = false;

  /**
   * Row index into items; it starts at 0, and keyPressed keeps it between 0 and items.length - 1.
   */
  private int selected = 0;

  OptionMenu(String[] items, String title,
             Font itemFont, Font titleFont,
             int width, int height) {
    this.items = items;
    this.title = title;
    this.itemFont = itemFont;
    this.titleFont = titleFont;
    this.width = width;
    this.height = height;
  }

  OptionMenu(String[] items, Font itemFont, int width, int height) {
    compact = true;
    this.items = items;
    this.itemFont = itemFont;
    this.width = width;
    this.height = height;
  }

  void setColors(int backgroundColor, int textColor,
                 int fillColor, int highlightColor,
                 int borderColor) {
    this.backgroundColor = backgroundColor;
    this.textColor = textColor;
    this.fillColor = fillColor;
    this.highlightColor = highlightColor;
    this.borderColor = borderColor;
  }

  /**
   * Leaves backgroundColor unchanged, since only the titled layout paints it.
   */
  void setPopupColors(int fillColor, int textColor,
                 int highlightColor, int borderColor) {
    this.fillColor = fillColor;
    this.textColor = textColor;
    this.highlightColor = highlightColor;
    this.borderColor = borderColor;
  }

  public void paint(Graphics g) {
    if (compact) {
      paintCompact(g);
    } else {
      paintWithTitle(g);
    }
  }

  public void keyPressed(Canvas canvas, int action) {
    switch (action) {
    case Canvas.UP:
      // Adding items.length before subtracting keeps the operand non-negative so the selection
      // wraps; with three items, 0 becomes (0 + 3 - 1) % 3 = 2.
      selected = (selected + items.length - 1) % items.length;
      break;

    case Canvas.DOWN:
      selected = (selected + items.length + 1) % items.length;
      break;

    case Canvas.FIRE:
      ((SudokuCanvas)canvas).handleMenuChoice(selected);
      break;

    default:
      // Other actions return here and skip the repaint.
      return;
    }
    canvas.repaint();
  }


  private void paintWithTitle(Graphics g) {
     g.setColor(backgroundColor);
     g.fillRect(0, 0, width, height);

    g.setColor(textColor);
    g.setFont(titleFont);
    g.drawString(title, width/2, 5,
                Graphics.HCENTER+Graphics.TOP);
    int yMiddle = 5 + titleFont.getHeight();
    g.setFont(itemFont);
    int fontheight = itemFont.getHeight();
    // menuTop leaves equal gaps above and below the list in the space under the title; with height
    // 200, yMiddle 20 and three 15-pixel rows, it is 200 - 67 - 45 = 88.
    int menuHeight = fontheight * items.length;
    // center the menu in the remaining space
    int menuTop = height - ((height - yMiddle) - menuHeight)/2 - menuHeight;

    int labelWidth = 0;
    for (int i = 0; i < items.length; ++i) {
      int labelWidthI = itemFont.stringWidth(items[i]);
      if (labelWidthI > labelWidth) {
        labelWidth = labelWidthI;
      }
    }
    // The widest label plus 30 pixels sets the box width, so every item fits with a margin.
    labelWidth += 30;
    g.setColor(fillColor);
    // The box reaches 4 pixels above and below the list.
    g.fillRect((width - labelWidth)/2,
               menuTop - 4, labelWidth,
               menuHeight + 8);
    g.setColor(borderColor);
    g.drawRect((width - labelWidth)/2,
               menuTop - 4, labelWidth,
               menuHeight + 8);
    g.drawRect((width - labelWidth)/2 + 1,
               menuTop - 4 + 1, labelWidth - 2,
               menuHeight + 6);
    g.setColor(highlightColor);
    // The highlight bar is 10 pixels narrower than the box, centered, and covers the row at
    // selected * fontheight below menuTop.
    g.fillRect((width - (labelWidth - 10))/2,
               menuTop + selected*fontheight, labelWidth - 10,
               fontheight);
    g.setColor(textColor);
    int y = menuTop;
    for (int i = 0; i < items.length; ++i) {
      g.drawString(items[i], width/2, y,
                   Graphics.HCENTER |
                   Graphics.TOP
                   );
      y += fontheight;
    }
  }

  private void paintCompact(Graphics g) {

    g.setColor(textColor);
    g.setFont(itemFont);
    int fontheight = itemFont.getHeight();
    int menuHeight = fontheight * items.length;
    // Centers the list in the full height; with height 200 and three 15-pixel rows, menuTop is
    // (200 - 45) / 2 = 77.
    int menuTop = (height - menuHeight) / 2;
    int labelWidth = 0;
    for (int i = 0; i < items.length; ++i) {
      int labelWidthI = g.getFont().stringWidth(items[i]);
      if (labelWidthI > labelWidth) {
        labelWidth = labelWidthI;
      }
    }
    labelWidth += 30;
    g.setColor(fillColor);
    g.fillRect((width - labelWidth)/2,
               menuTop - 4, labelWidth,
               menuHeight + 8);
    g.setColor(borderColor);
    g.drawRect((width - labelWidth)/2,
               menuTop - 4, labelWidth,
               menuHeight + 8);
    g.drawRect((width - labelWidth)/2 + 1,
               menuTop - 4 + 1, labelWidth - 2,
               menuHeight + 6);
    g.setColor(highlightColor);
    g.fillRect((width - (labelWidth - 8))/2,
               menuTop + selected*fontheight, labelWidth - 8,
               fontheight);
    g.setColor(textColor);
    int y = menuTop;
    for (int i = 0; i < items.length; ++i) {
      g.drawString(items[i], width/2, y,
                   Graphics.HCENTER |
                   Graphics.TOP
                   );
      y += fontheight;
    }
  }
}
