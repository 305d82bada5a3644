/*
 * Builds a form showing a message and a ten-character name field; getName returns whatever text
 * that field currently holds.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class HighScoreForm extends Form {

  private TextField nameField;

  public HighScoreForm() {
    super("New Hi-Score!");
    nameField = new TextField("Enter your name", "", 10, TextField.ANY);
    append("You have a new highscore!");
    append(nameField);
  }

  public String getName() {
    return nameField.getString();
  }
}
