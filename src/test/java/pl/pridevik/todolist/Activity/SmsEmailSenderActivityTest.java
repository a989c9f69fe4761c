/*
 * Robolectric tests of the send screen, which is opened with a type extra of sms or email plus the
 * matching recipient extra. Sending hands the text to SmsManager or starts a mail chooser, then
 * finishes the screen. Cancelling finishes it without sending anything.
 */
package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import pl.pridevik.todolist.R;

@RunWith(RobolectricTestRunner.class)
public class SmsEmailSenderActivityTest {

	/**
	 * Builds and fully starts the screen with the type, one recipient extra under the given key
	 * and a fixed display name.
	 */
	private SmsEmailSenderActivity open(String type, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsEmailSenderActivity.class);
		intent.putExtra("type", type);
		intent.putExtra(key, value);
		intent.putExtra("displayName", "Anna");
		return Robolectric.buildActivity(SmsEmailSenderActivity.class, intent).setup().get();
	}

	@Test
	public void smsIsHandedToSmsManagerForTheShownNumberAndCancelSendsNothing() {
		// The number passed in is shown on the screen; a second screen with another number is
		// opened later to check cancel on its own.
		SmsEmailSenderActivity screen = open("sms", "phone", "600100200");
		assertEquals("600100200", ((TextView) screen.findViewById(R.id.tvPhone)).getText().toString());
		((TextView) screen.findViewById(R.id.edSMS)).setText("Buy milk");
		screen.findViewById(R.id.btnSmsSend).performClick();
		// Robolectric records the last text message passed to SmsManager, so its destination and
		// body can be checked without a radio.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("600100200", sent.getDestinationAddress());
		assertEquals("Buy milk", sent.getText());
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		screen = open("sms", "phone", "600300400");
		screen.findViewById(R.id.btnSmsCancel).performClick();
		assertTrue(screen.isFinishing());
		// Still the first number: the cancelled screen sent nothing, so the last recorded message
		// did not change.
		assertEquals("600100200", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void emailOpensTheMailChooserWithAddressSubjectAndBody() {
		SmsEmailSenderActivity screen = open("email", "email", "anna@example.com");
		((TextView) screen.findViewById(R.id.edEmailSubject)).setText("Milk");
		((TextView) screen.findViewById(R.id.edEmailBody)).setText("Two litres");
		screen.findViewById(R.id.btnEmailSend).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and that intent's type,
		// recipient array, subject and body carry the form's fields.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "anna@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Milk", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Two litres", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(screen.isFinishing());

		screen = open("email", "email", "bob@example.com");
		screen.findViewById(R.id.btnEmailCancel).performClick();
		assertTrue(screen.isFinishing());
		// Null means the cancelled screen started no activity at all.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
