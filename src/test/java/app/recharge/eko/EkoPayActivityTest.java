package app.recharge.eko;

import static org.junit.Assert.assertNotNull;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** Recharge by Eko: the screen opens on its own layout and sends nothing. */
public class EkoPayActivityTest extends ServerTestBase {

    @Test
    public void opensOnItsLayoutWithoutRequests() {
        EkoPayActivity screen = Robolectric.buildActivity(EkoPayActivity.class).setup().get();
        // Lets queued work run, so a request sent on opening would show up in server.calls.
        settle();
        assertNotNull(screen.findViewById(R.id.eko_pay_layout));
        org.junit.Assert.assertTrue(server.calls.isEmpty());
    }
}
