/*
 * Shows either an SMS composer or an email composer, chosen by the "type" extra of the starting
 * intent, and closes itself once the message is handed off. For "sms" it reads the phone and
 * displayName extras and sends the typed text directly through SmsManager. For "email" it reads
 * the email extra and passes the subject and body to a mail app picked through a chooser. An empty
 * type closes the screen at once. The type decides which layout is inflated, and so which view ids
 * the shared buttonSend and buttonCancel fields point to.
 */
package pl.pridevik.todolist.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pl.pridevik.todolist.R;

public class SmsEmailSenderActivity extends Activity {
	 /**
	  * Extras and views filled in by onCreate for whichever layout was chosen; the views of the
	  * other layout stay null.
	  */
	 String type;
	 String phone;
	 String displayName;
	 String email;
	 Button buttonSend;
	 Button buttonCancel;
	 TextView textPhoneNo;
	 EditText textSMS;
	 TextView textDisplayName;
	 TextView textEmailAdress;
	 EditText edTextEmailSubject;
	 EditText edTextEmailBody;
	 Resources res;
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra("type");
        res=getResources();
        // An empty type ends the activity before any layout is set; the return keeps the rest of
        // onCreate from running on a finishing screen.
        if(type.equals(""))
        {
        	finish(); 
        	return;
        }
        if(type.equals("sms"))
        {
        	setContentView(R.layout.sms_sender);
        	phone = getIntent().getStringExtra("phone");
        	displayName = getIntent().getStringExtra("displayName");
            

	        buttonSend = (Button) findViewById(R.id.btnSmsSend);
	        buttonCancel = (Button) findViewById(R.id.btnSmsCancel);
	        textPhoneNo = (TextView) findViewById(R.id.tvPhone);
	        textDisplayName = (TextView) findViewById(R.id.tvDisplayName);
	        textSMS = (EditText) findViewById(R.id.edSMS);
	        textPhoneNo.setText(phone);
	        // The name is shown after a dash, so a name X appears as " - X" next to the number.
	        textDisplayName.setText(" - "+displayName);
	        buttonSend.setOnClickListener(new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	            // The number comes from the TextView, which holds the phone extra set above. The
	            // text goes out in one sendTextMessage call with no sent or delivery intents, so
	            // the success toast only means the call returned without throwing.
	            String phoneNo = textPhoneNo.getText().toString(); 
	            String sms = textSMS.getText().toString();
	            
	            try {
	                SmsManager smsManager = SmsManager.getDefault();
	                smsManager.sendTextMessage(phoneNo, null, sms, null, null);
	                Toast.makeText(getApplicationContext(), R.string.succesSend,
	                    Toast.LENGTH_LONG).show();
	                finish(); 
	            } catch (Exception e) {
	                Toast.makeText(getApplicationContext(),  R.string.failSend,
	                    Toast.LENGTH_LONG).show();
	                e.printStackTrace();
	            }

	        }
	    });
        }
        
        if(type.equals("email"))
        {
        	setContentView(R.layout.email_sender);
        	email = getIntent().getStringExtra("email");
        	textEmailAdress = (TextView) findViewById(R.id.tvEmailAdress);
        	edTextEmailSubject = (EditText) findViewById(R.id.edEmailSubject);
	        edTextEmailBody = (EditText) findViewById(R.id.edEmailBody);
	        buttonSend = (Button) findViewById(R.id.btnEmailSend);
	        buttonCancel = (Button) findViewById(R.id.btnEmailCancel);
	        textEmailAdress.setText(email);
	        buttonSend.setOnClickListener(new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	            String subject = edTextEmailSubject.getText().toString(); 
	            String body = edTextEmailBody.getText().toString();
	            
	            try {
	            	
	            	// ACTION_SEND with type text/plain lets apps that accept plain-text shares
	            	// appear in the chooser. The recipient goes in as a one-element array because
	            	// EXTRA_EMAIL takes a String[].
	            	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	            	emailIntent.setType("text/plain");
	            	
	            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
	                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	                // A missing mail client is caught here: its toast is shown and the screen stays
	                // open, without the success toast.
	                try {
	                    startActivity(Intent.createChooser(emailIntent, String.format(res.getString(R.string.lblSendEmail))));
	                } catch (ActivityNotFoundException ex) {
	                    Toast.makeText(SmsEmailSenderActivity.this, R.string.ErrorNoClientEmail, Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // Success here means only that the chooser was started; whether the mail is
	                // actually sent is up to the app the user picks.
	                Toast.makeText(getApplicationContext(), R.string.succesSend,
		                    Toast.LENGTH_LONG).show();
	                finish(); 
	            } catch (Exception e) {
	                Toast.makeText(getApplicationContext(),  R.string.failSend,
	                    Toast.LENGTH_LONG).show();
	                e.printStackTrace();
	            }

	        }
	    });
        }
        // buttonCancel was set in whichever branch ran; cancel closes the screen without sending
        // anything.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	            finish();
	        }
	    });
	    

	}
}
