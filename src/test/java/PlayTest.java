import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Moving, digits, 0, notes with FIRE, * and #, and givens left alone. */
public class PlayTest {

	@Test
	public void keysPlaceDigitsAndNotesButNotOverGivens() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		byte[][] givens = Play.givens(phone.canvas.board.serialize());
		int empty = Play.firstCell(givens, false), given = Play.firstCell(givens, true);

		// LEFT and UP wrap from the top left cell to the bottom right one, RIGHT and DOWN back.
		phone.press(Canvas.LEFT);
		phone.press(Canvas.UP);
		Play.move(phone, empty % 9 + 1, empty / 9 + 1);
		int col = empty % 9, row = empty / 9;

		phone.type("5");
		assertEquals(5, Play.digits(phone.canvas.board.serialize())[col][row]);
		phone.type("0");
		assertEquals(0, Play.digits(phone.canvas.board.serialize())[col][row]);

		phone.press(Canvas.FIRE); // notes
		phone.type("373");
		assertEquals(1 << 6, Play.notes(phone.canvas.board.serialize(), col, row));
		phone.type("*4"); // digits again: a digit replaces the notes
		byte[] saved = phone.canvas.board.serialize();
		assertEquals(4, Play.digits(saved)[col][row]);
		assertEquals(0, Play.notes(saved, col, row));
		phone.type("#2"); // notes again: a note clears the digit
		saved = phone.canvas.board.serialize();
		assertEquals(0, Play.digits(saved)[col][row]);
		assertEquals(1 << 1, Play.notes(saved, col, row));

		phone.type("*");
		Play.move(phone, (given % 9 - col + 9) % 9, (given / 9 - row + 9) % 9);
		phone.type("" + (givens[given % 9][given / 9] % 9 + 1));
		saved = phone.canvas.board.serialize();
		assertEquals(0, Play.digits(saved)[given % 9][given / 9]);
		assertEquals(givens[given % 9][given / 9], Play.givens(saved)[given % 9][given / 9]);
	}
}
