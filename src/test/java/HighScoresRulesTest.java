import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** HighScores keeps five times a level, best first, and refuses a time that does not make them. */
public class HighScoresRulesTest {

	@Test
	public void keepsTheFiveBestTimesOfALevelInOrder() throws Exception {
		HighScores scores = Phone.start().canvas.highScores;
		int[] times = {50, 30, 40, 10, 20};
		for (int i = 0; i < times.length; i++) {
			assertTrue(scores.qualifiesForBest(times[i], 3));
			assertTrue(scores.insertScore(times[i], 3, "p" + times[i]));
		}
		assertEquals(Arrays.asList("p10", "0m10s", "p20", "0m20s", "p30", "0m30s", "p40", "0m40s",
				"p50", "0m50s"), list(scores, 3));

		assertFalse(scores.qualifiesForBest(60, 3));
		assertFalse(scores.qualifiesForBest(50, 3)); // a tie with the last does not make it
		assertFalse(scores.insertScore(60, 3, "late"));
		assertTrue(scores.qualifiesForBest(25, 3));
		assertTrue(scores.insertScore(25, 3, "p25"));
		assertEquals(Arrays.asList("p10", "0m10s", "p20", "0m20s", "p25", "0m25s", "p30", "0m30s",
				"p40", "0m40s"), list(scores, 3));

		assertTrue(scores.qualifiesForBest(99, 0)); // the other levels are untouched
		assertEquals(Arrays.asList("No scores"), list(scores, 0));
	}

	/** The names and times that the Best Times screen of a level draws. */
	private static List<String> list(HighScores scores, int level) {
		Phone.Screen screen = new Phone.Screen();
		scores.setLevel(level);
		scores.drawBestTimes(screen);
		for (int i = 0; i < screen.text.size(); i++)
			screen.text.set(i, screen.text.get(i).trim());
		return screen.text.subList(2, screen.text.size());
	}
}
