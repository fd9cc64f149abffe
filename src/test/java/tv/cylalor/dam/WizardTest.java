/*
 * Tests the wizard, whose steps run Home, Event, Vehicles, Photos, Story and Send, at indexes 0 to
 * 5. step reads the fragment currently in R.id.container. From Home, Next asks four questions in
 * dialogs, answered here with App.answer, and Declaration.isValid decides whether the wizard goes
 * on.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.EventFragment;
import fragments.HomeFragment;
import fragments.VehiclesFragment;
import models.Declaration;
import utils.PageManager;

/** The declaration wizard, its checklist and its pages. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    static Fragment step(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void fourGoodAnswersReachTheEventStep() {
        MainActivity main = App.wizard();
        App.click(main, R.id.next);
        App.answer(App.CANCEL); // sin heridos
        App.answer(App.CANCEL); // a tiempo
        App.answer(App.OK);     // se pueden mover
        App.answer(App.OK);     // de acuerdo
        // Only all four expected answers make the declaration valid and move on to the event step.
        assertTrue(Declaration.get().isValid());
        assertTrue(step(main) instanceof EventFragment);
    }

    @Test
    public void aRulingOutAnswerOpensNotApply() {
        MainActivity main = App.wizard();
        App.click(main, R.id.next);
        // A single ruling-out answer opens NotApplyActivity at once, leaves the declaration
        // invalid and keeps the wizard on Home.
        App.answer(App.OK); // hay heridos
        NotApplyActivity notApply = App.next(main, NotApplyActivity.class);
        assertFalse(Declaration.get().isValid());
        assertTrue(step(main) instanceof HomeFragment);

        notApply.onBackPressed();
        assertTrue(notApply.isFinishing());
    }

    @Test
    public void backReturnsStepByStepAndLeavesOnTheFirst() throws Exception {
        MainActivity main = App.wizard(2);
        assertTrue(step(main) instanceof VehiclesFragment);
        // Back goes down one step at a time and finishes the activity when pressed on Home.
        App.click(main, R.id.back);
        assertTrue(step(main) instanceof EventFragment);
        App.click(main, R.id.back);
        assertTrue(step(main) instanceof HomeFragment);
        App.click(main, R.id.back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aValidDeclarationNeedsAllFourAnswersRight() {
        Declaration declaration = new Declaration();
        // A new declaration is invalid. It becomes valid once in time, can move and agree are set
        // with no wounded, and making any one of them wrong makes it invalid again.
        assertFalse(declaration.isValid());
        declaration.setInTime(true);
        declaration.setCanMove(true);
        declaration.setTheyAgree(true);
        assertTrue(declaration.isValid());
        declaration.setHasWounded(true);
        assertFalse(declaration.isValid());
        declaration.setHasWounded(false);
        declaration.setCanMove(false);
        assertFalse(declaration.isValid());
    }

    @Test
    public void showStaysWithinTheSixSteps() {
        MainActivity main = App.wizard();
        PageManager pages = new PageManager(R.id.container, main.getSupportFragmentManager());
        // show accepts indexes up to 5, the send step, and returns false for 6.
        assertTrue(pages.show(5));
        assertTrue(pages.getCurrent() instanceof fragments.SendFragment);
        assertFalse(pages.show(6));
        // Below the first step is the first step.
        assertTrue(pages.show(-1));
        assertTrue(pages.getCurrent() instanceof HomeFragment);
    }
}
