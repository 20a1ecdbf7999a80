/*
 * Loads the level 0 config and each config named by a Level element in levels.xml, and checks that
 * each one resolves its bitmaps, help texts, found item and comic chains before a GameScene is
 * built from it. LevelFactory holds the loaded level as static state, so checkLevel and the
 * GameScene constructor read whatever the preceding loadLevel call left there. The list of paths
 * grows while it is walked. A level that sets extraLevelPath puts its second round on the list,
 * and that round is then loaded and checked later in the same loop. checkLevel goes through the
 * start and end image-comic chains with hasComics loops, and checkPhrases checks the phrase comics
 * and their lost-competition variant.
 */
package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The game data under assets/data: level 0 and every level in levels.xml (and the level a competition
 * includes) loads with its comic documents and texts, and builds its GameScene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelDataTest {

	@Test
	public void everyLevelLoadsWithItsComicsAndBuildsItsGameScene() {
		// LevelFactory reads assets through the context that the launch sets up, so launch must
		// come first. Only the loaders are used, so there is no runUntil.
		new Device().launch();

		NodeList levels = LevelFactory.loadDocument("data/levels.xml").getElementsByTagName("Level");
		// Adding a level to levels.xml means this count has to change.
		assertEquals(6, levels.getLength());
		// Level 0, the tutorial, is opened by the splash, not by the level screen.
		List<String> paths = new ArrayList<String>(List.of("data/configs/level_0.xml"));
		for (int i = 0; i < levels.getLength(); i++) {
			paths.add(((Element) levels.item(i)).getAttribute("config"));
		}
		// paths.size() is read again on every pass, so a path added at 142 is visited in the same
		// loop. A shared second round is not de-duplicated and is checked once for each level that
		// names it.
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			LevelFactory.loadLevel(path);
			// An empty extraLevelPath means the level just loaded has no second round.
			if (LevelFactory.extraLevelPath.length() > 0) {
				paths.add(LevelFactory.extraLevelPath);
			}
			checkLevel(path);
			assertNotNull(path, new GameScene());
		}
		assertTrue(paths.contains("data/configs/level_3_b.xml"));
	}

	private void checkLevel(String path) {
		// A resource ID of 0 or less counts as unresolved.
		assertTrue(path, LevelFactory.getBackgroundBitmapID() > 0);
		assertTrue(path, LevelFactory.getForegroundBitmapID() > 0);
		// Only a level with AiSettings has a rival, and only then is an avatar required.
		if (LevelFactory.getAiSettings() != null) {
			assertTrue(path, LevelFactory.getAiAvatarBitmapID() > 0);
		}
		for (HelpConfig help : LevelFactory.getHelpConfigs()) {
			assertNotNull(path + " help " + help.textID, help.text);
		}
		// -1 marks a level without a found item. Any other value must be a positive ID that has
		// text.
		if (LevelFactory.getFoundItemID() != -1) {
			assertTrue(path, LevelFactory.getFoundItemID() > 0);
			assertNotNull(path, LevelFactory.getFoundItemText());
		}

		// Image comics: each document of the chain gives images whose texts exist.
		for (int type : new int[] {LevelFactory.START_COMICS, LevelFactory.END_COMICS}) {
			// The loop relies on each images call moving LevelFactory on to the next document of
			// the chain, so that hasComics eventually returns false.
			while (LevelFactory.hasComics(type)) {
				Vector<ComicImageConfig> images = type == LevelFactory.START_COMICS
						? LevelFactory.getStartComicImages() : LevelFactory.getEndComicImages();
				assertFalse(path, images.isEmpty());
				for (ComicImageConfig image : images) {
					assertTrue(path, image.imageID > 0);
					for (int id : image.textPos.keySet()) {
						assertNotNull(path + " text " + id, LevelFactory.loadText("" + id));
					}
				}
			}
		}

		// Phrase comics, and the variant shown after a lost competition.
		checkPhrases(path, LevelFactory.START_LEVEL_COMICS);
		checkPhrases(path, LevelFactory.END_LEVEL_COMICS);
		// The previous level's status is set to COMPETITION_SILVER so that START_LEVEL_COMICS
		// picks the lost-competition phrases. The entry is removed again so later levels do not
		// see it; the removal also drops any status that level had before.
		if (LevelFactory.loadDocument(path).getElementsByTagName("StartComicsLoseCompetition").getLength() > 0) {
			LevelFactory.levelStatus.put(LevelFactory.levelId - 1, LevelFactory.COMPETITION_SILVER);
			checkPhrases(path, LevelFactory.START_LEVEL_COMICS);
			LevelFactory.levelStatus.remove(LevelFactory.levelId - 1);
		}
	}

	private void checkPhrases(String path, int type) {
		if (!LevelFactory.hasComics(type)) {
			return;
		}
		for (ComicImageConfig background : LevelFactory.getComicBackgrounds(type)) {
			assertTrue(path, background.imageID > 0);
		}
		Vector<ComicImageConfig> phrases = LevelFactory.getComicPhrases(type);
		assertFalse(path, phrases.isEmpty());
		// A non-empty comicRootText marks a popup, and its own text must exist.
		boolean popup = LevelFactory.comicRootText.length() > 0;
		if (popup) {
			assertNotNull(path, LevelFactory.loadText(LevelFactory.comicRootText));
		}
		for (int i = 0; i < phrases.size(); i++) {
			ComicImageConfig phrase = phrases.get(i);
			assertTrue(path, phrase.imageID > 0);
			if (phrase.childConfigs != null) {
				for (ComicImageConfig item : phrase.childConfigs) {
					assertTrue(path, item.imageID > 0);
				}
			}
			// Only the last phrase under a popup may be a full-screen phrase without text.
			if (!(popup && i == phrases.size() - 1)) {
				// The first key of the textPos enumeration is taken. If textPos is empty,
				// nextElement throws NoSuchElementException.
				int id = phrase.textPos.keys().nextElement();
				assertNotNull(path + " phrase " + id, LevelFactory.loadText("" + id));
			}
		}
	}
}
