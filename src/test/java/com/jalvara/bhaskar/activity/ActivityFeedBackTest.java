/*
 * Checks the feedback screen against the local database. A long message is stored for tenant 1 and
 * the field is cleared, while the nine-character "too short" gets the refusal toast and adds no
 * row.
 */
package com.jalvara.bhaskar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvara.bhaskar.AppTest;
import com.jalvara.bhaskar.R;

import org.junit.Test;

public class ActivityFeedBackTest extends AppTest {
    private static final String COUNT = "SELECT COUNT(*) AS n FROM feedback WHERE tenant_id = 1";

    @Test
    public void sendsFeedbackOfTenCharactersOrMore() {
        signIn();
        ActivityFeedBack screen = launch(ActivityFeedBack.class);
        type(screen, R.id.feedback_edit, "Please add a sugar report");
        click(screen, R.id.button);

        assertTrue(waitForToast(R.string.feedback_sent));
        assertEquals("", ((android.widget.EditText) screen.findViewById(R.id.feedback_edit)).getText().toString());
        assertEquals("Please add a sugar report",
                server.query("SELECT message FROM feedback WHERE tenant_id = 1").get(0).get("message"));
    }

    @Test
    public void refusesAShorterMessage() {
        signIn();
        // The count is taken before the screen opens, so the check holds however many feedback
        // rows earlier tests left.
        long before = ((Number) server.query(COUNT).get(0).get("n")).longValue();
        ActivityFeedBack screen = launch(ActivityFeedBack.class);
        type(screen, R.id.feedback_edit, "too short");
        click(screen, R.id.button);

        assertTrue(waitForToast(R.string.msg_noFeefback));
        assertEquals(before, ((Number) server.query(COUNT).get(0).get("n")).longValue());
    }
}
