/*
 * Drives fresh canvases that have no thread into a match with key codes, then sets canvas fields
 * and calls tick and paint by hand. It checks serving, scoring, set and match ends, pausing and
 * touch limits. Players 1 and 2 are yellow and 3 and 4 red, at indexes 0 to 3 of posX and posY;
 * rallyWinsA is yellow's score and rallyWinsB red's.
 */
package example.volleyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class MatchTest {

	/** Starts a quick game (level -1) or a tournament level from the attract screen. */
	private static VolleyballCanvas start(int level) throws Exception {
		VolleyballCanvas canvas = Host.fresh();
		// -5, -5 reach the game choice, where a final -5 takes the quick game; a tournament adds
		// -2, -5, then one -2 per level, so level 1 sends -5, -5, -2, -5, -2, -5.
		Host.keys(canvas, -5, -5);
		if (level >= 0) {
			Host.keys(canvas, -2, -5);
			for (int i = 0; i < level; i++) {
				Host.keys(canvas, -2);
			}
		}
		Host.keys(canvas, -5);
		assertEquals(3, canvas.screen);
		return canvas;
	}

	/** Holds the ball still at x, y and the given height, last touched by the hitter (1 to 4). */
	private static void placeBall(VolleyballCanvas canvas, int hitter, int x, int y, int power) {
		canvas.lastHitter = hitter;
		canvas.ballPosX = x;
		canvas.ballPosY = y;
		canvas.velX = 0;
		canvas.velY = 0;
		canvas.power = power;
		canvas.impulse = 0;
	}

	/** Lets a ball last touched by the hitter land at x, y, then settles the rally. */
	private static void land(VolleyballCanvas canvas, int hitter, int x, int y) {
		// Power 0 puts the ball on the ground, and clearing the three serve flags makes the next
		// tick judge it as a live landing.
		placeBall(canvas, hitter, x, y, 0);
		canvas.serveReady = false;
		canvas.servePending = false;
		canvas.needsServe = false;
		canvas.tick();
		assertTrue(canvas.pointRecorded);
		// Back-dating the landing by a second lets later ticks end the pause after a point; up to
		// ten ticks may settle it.
		canvas.landingTime -= 1000L;
		for (int i = 0; i < 10 && canvas.pointRecorded; i++) {
			canvas.tick();
		}
		assertFalse(canvas.pointRecorded);
	}

	/** The serving side wins a rally from 8 points. */
	private static void winSet(VolleyballCanvas canvas, boolean red) {
		canvas.redServes = red;
		canvas.yellowServes = !red;
		if (red) {
			// With red serving on 8 points, a red touch landing at y -5000 in yellow's court gives
			// red a ninth point and the set, as long as yellow has at most 7.
			canvas.rallyWinsB = 8;
			land(canvas, 4, 0, -5000);
		} else {
			canvas.rallyWinsA = 8;
			land(canvas, 1, 0, 5000);
		}
	}

	@Test
	public void aQuickGameServesFromTheSpotAndEndsAfterOneSet() throws Exception {
		VolleyballCanvas canvas = start(-1);
		assertEquals(1, canvas.matchType);
		assertEquals(3, canvas.serverIndex);
		Host.keys(canvas, -6);
		assertFalse("the left soft key is let go like fire", canvas.fireHeld);
		Host.keys(canvas, -5);
		assertTrue("no toss away from the serve spot", canvas.needsServe);
		// Ticks until the server's posY[2] lies strictly between 8900 and 9100, the spot where
		// fire tosses; a second fire then strikes the serve.
		for (int i = 0; i < 100 && (canvas.posY[2] <= 8900 || canvas.posY[2] >= 9100); i++) {
			canvas.tick();
		}
		Host.keys(canvas, -5);
		assertFalse("tossed", canvas.needsServe);
		canvas.tick();
		Host.keys(canvas, -5);
		assertFalse("served", canvas.serveReady);
		assertEquals(3, canvas.lastHitter);
		winSet(canvas, true);
		assertTrue(canvas.matchOver);
		assertTrue(canvas.redWon);
		Graphics graphics = Host.graphics();
		canvas.paint(graphics);
		canvas.paint(graphics);
		assertEquals(3, canvas.screen);
		canvas.winTimeStamp -= 7001L;
		canvas.paint(graphics);
		assertEquals(2, canvas.screen);
		assertFalse(canvas.matchOver);
	}

	@Test
	public void aTournamentPlaysEverySetOfItsLevel() throws Exception {
		int[][] levels = {{3, 60}, {5, 70}, {7, 80}};
		for (int level = 0; level < 3; level++) {
			VolleyballCanvas canvas = start(level);
			assertEquals(levels[level][0], canvas.matchType);
			assertEquals(levels[level][1], canvas.aiSpeed);
		}
		VolleyballCanvas canvas = start(0);
		Graphics graphics = Host.graphics();
		winSet(canvas, true);
		assertTrue(canvas.setOver);
		assertEquals(0, canvas.rallyWinsB);
		canvas.paint(graphics);
		canvas.setsTimeStamp -= 5001L;
		canvas.paint(graphics);
		assertFalse("play goes on", canvas.setOver);
		winSet(canvas, true);
		// Every set of the level is played, so red leading 2-0 after two of three sets does not
		// end the match; yellow takes the third, leaving it 2-1.
		assertFalse("two sets of three are not the match", canvas.matchOver);
		winSet(canvas, false);
		assertEquals(1, canvas.setsWonYellow);
		assertEquals(2, canvas.setsWonRed);
		assertTrue(canvas.matchOver);
		assertTrue(canvas.redWon);
	}

	@Test
	public void pauseStopsAGameButNotTheDemo() throws Exception {
		VolleyballCanvas canvas = start(-1);
		Host.keys(canvas, -7);
		assertEquals(7, canvas.screen);
		Host.keys(canvas, -5);
		assertEquals(3, canvas.screen);
		canvas.hideNotify();
		assertEquals(7, canvas.screen);
		canvas.rallyWinsA = 3;
		Host.keys(canvas, -2, -5);
		assertEquals(2, canvas.screen);
		assertEquals(0, canvas.rallyWinsA);

		VolleyballCanvas demo = Host.fresh();
		Graphics graphics = Host.graphics();
		demo.paint(graphics);
		// Back-dating startTime by 79 s makes the next paint begin the demo, which hideNotify does
		// not pause.
		demo.startTime -= 79000L;
		demo.paint(graphics);
		assertTrue(demo.demoMode);
		demo.hideNotify();
		assertEquals(3, demo.screen);
		Host.keys(demo, -7);
		assertEquals(2, demo.screen);
	}

	@Test
	public void aSetNeedsNinePointsAndTwoClear() throws Exception {
		VolleyballCanvas canvas = start(-1);
		canvas.rallyWinsA = 8;
		canvas.rallyWinsB = 8;
		land(canvas, 4, 0, -5000);
		assertEquals(9, canvas.rallyWinsB);
		assertFalse("9-8 plays on", canvas.matchOver);
	}

	@Test
	public void onlyTheServingSideScoresAndFaultsGoAgainstTheHitter() throws Exception {
		VolleyballCanvas canvas = start(-1);
		// Red serves first, so yellow winning this rally only passes the serve; a side scores only
		// on its own serve.
		land(canvas, 1, 0, 5000);
		assertEquals("the serve passes to yellow", 1, canvas.serverIndex);
		land(canvas, 4, 0, -5000);
		assertEquals("the serve passes to red", 3, canvas.serverIndex);
		assertEquals(0, canvas.rallyWinsA + canvas.rallyWinsB);
		// y 200 counts as the net, so yellow's touch gives serving red the point; x 9000 is out,
		// so red's own touch passes the serve back without a point.
		land(canvas, 1, 0, 200);
		assertEquals("yellow hit the net", 1, canvas.rallyWinsB);
		land(canvas, 4, 9000, -5000);
		assertEquals("red hit out: the serve passes to yellow", 1, canvas.serverIndex);
		assertEquals(1, canvas.rallyWinsA + canvas.rallyWinsB);
	}

	@Test
	public void aSideTouchesAtMostThreeTimesAndNoPlayerTwiceRunning() throws Exception {
		VolleyballCanvas canvas = start(-1);
		canvas.servePending = false;
		// last hitter, touches so far, touches after the tick
		int[][] touches = {{1, 0, 0}, {2, 3, 3}, {2, 2, 3}};
		for (int[] touch : touches) {
			placeBall(canvas, touch[0], canvas.posX[0], canvas.posY[0], 5000);
			canvas.hitsOnSide = touch[1];
			canvas.serveReady = false;
			canvas.tick();
			assertEquals(touch[2], canvas.hitsOnSide);
		}
		assertEquals(1, canvas.lastHitter);

		int[] lastHitters = {3, 4};
		for (int lastHitter : lastHitters) {
			placeBall(canvas, lastHitter, canvas.posX[2], canvas.posY[2], 5000);
			// Holding -5 through the tick makes player 3 play the ball; after its own touch the
			// count stays 1, and after player 4's it rises to 2.
			canvas.teamHitCount = 1;
			canvas.keyPressed(-5);
			canvas.tick();
			canvas.keyReleased(-5);
			assertEquals("player 2 plays only after another touch", lastHitter == 3 ? 1 : 2, canvas.teamHitCount);
		}
		assertEquals(3, canvas.lastHitter);
	}
}
