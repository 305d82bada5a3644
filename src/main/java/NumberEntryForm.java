import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NumberEntryForm extends Form
{
    private TextField input;
    private int minValue;
    private int maxValue;

    /**
      * Display a textbox where a number between minValue and maxValue
      * can be entered.
      *
      * @param title Not used; the form is always titled "Select Game".
      * @param minValue The minimum value that can be supplied as an input.
      * @param maxValue The maximum value that can be supplied as an input.
      */
    public NumberEntryForm(String title, int minValue, int maxValue)
    {
        super("Select Game");      // The title for the form
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A capacity of 2 allows at most two digits. The initial text is minValue, which must fit
        // and be valid numeric input or the constructor throws IllegalArgumentException.
        input = new TextField("Enter a number between " +
                minValue + " and " + maxValue,
                "" + minValue,
                2,
                TextField.NUMERIC);
        this.append(input);

    }

    /**
     * Return the string input.
     */
    public String getInputText()
    {
        return input.getString();
    }

    /**
     * Return the number input.  If the user entered an invalid input
     * this method returns -1.
     */
    public int getNumber()
    {
        // Empty or unparseable text leaves -1, which then goes through the range check.
        int result = -1;
        try {
            result = Integer.parseInt(input.getString());
        } catch (Exception e) {
        }
        // Both bounds are inclusive.
        if ((result < minValue) || (result > maxValue)) {
            return -1;
        }
        return result;
    }
}
