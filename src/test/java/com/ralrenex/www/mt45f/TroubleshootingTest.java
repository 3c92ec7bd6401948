/*
 * Drives the troubleshooting screens through their list adapters: a tap on a problem opens the
 * question screen, each answer found by its text moves to the next question, the last answer opens
 * the remedy screen, and a tap on an error code skips the questions. The helpers compare displayed
 * text against string resources, so the test follows resource text rather than fixed wording.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrenex.www.mt45f.controller.TroubleSelectActivity;
import com.ralrenex.www.mt45f.controller.TroubleShotActivity;
import com.ralrenex.www.mt45f.controller.TroubleSolveActivity;
import com.ralrenex.www.mt45f.model.RemedyModel;

import org.junit.Test;

public class TroubleshootingTest extends AppCase {

    /** A problem through its questions to causes and remedies; an error code directly. */
    @Test
    public void leadsFromAProblemOrErrorCodeToItsRemedies() throws Exception {
        TroubleShotActivity shot = start(TroubleShotActivity.class);
        clickRow(view(shot, R.id.problemList), 1);
        TroubleSelectActivity select = next(shot, TroubleSelectActivity.class);
        // The second problem starts at question q3, not at a first question, and offers three
        // answers.
        assertEquals(select.getString(R.string.q3), text(select, R.id.selectText));
        assertEquals(3, ((ListView) view(select, R.id.selectList)).getAdapter().getCount());
        answer(select, R.string.q3n, R.string.q4);
        answer(select, R.string.q4y, R.string.q5);
        answer(select, R.string.q5n, R.string.q6);
        clickRow(view(select, R.id.selectList), 0);
        TroubleSolveActivity solve = next(select, TroubleSolveActivity.class);
        assertEquals(solve.getString(R.string.Cause) + " " + solve.getString(R.string.Remedy), text(solve, R.id.remedyText));
        assertRemedies(solve, R.string.P2C6, R.string.P2R6);

        // Reuses the first screen, still held from the start; row 5 of the error list leads
        // straight to the remedy screen, which shows two cause-remedy pairs.
        clickRow(view(shot, R.id.ErrorCodeList), 5);
        TroubleSolveActivity e5 = next(shot, TroubleSolveActivity.class);
        assertEquals(e5.getString(R.string.ErrorCodeDesc), text(e5, R.id.remedyText));
        assertRemedies(e5, R.string.E5D1, R.string.E5R1, R.string.E5D2, R.string.E5R2);
    }

    /** Taps the row that reads as answer and expects the next question. */
    private static void answer(TroubleSelectActivity select, int answer, int nextQuestion) {
        ListView list = view(select, R.id.selectList);
        // Rows are searched by their shown text, so the test still holds if the answers are
        // reordered.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row; each row is taken to be a
            // TextView, and any other view fails the cast.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(select.getString(answer))) {
                clickRow(list, i);
                assertEquals(select.getString(nextQuestion), text(select, R.id.selectText));
                return;
            }
        }
        // Reaching here means no row carries the answer, so the failure names the text that was
        // sought.
        throw new AssertionError("no answer " + select.getString(answer));
    }

    private static void assertRemedies(Activity solve, int... causeThenRemedy) {
        ListView list = view(solve, R.id.remedyList);
        // Arguments come in cause-remedy pairs, so four ids expect two rows; an odd count would
        // read past the array's end on the last pair.
        assertEquals(causeThenRemedy.length / 2, list.getAdapter().getCount());
        for (int i = 0; i < causeThenRemedy.length; i += 2) {
            RemedyModel remedy = (RemedyModel) list.getAdapter().getItem(i / 2);
            assertEquals(solve.getString(causeThenRemedy[i]), remedy.getCause());
            assertEquals(solve.getString(causeThenRemedy[i + 1]), remedy.getRemedy());
        }
    }
}
