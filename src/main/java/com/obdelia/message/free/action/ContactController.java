/*
 * Fills a contact header with photo, name and number, and handles its call and info buttons. The
 * constructor binds the views at once, so the layout holding them must already be in the activity.
 * The info button opens the matching saved contact in the system editor. When no name is known, it
 * starts a new contact for the number instead.
 */
package com.obdelia.message.free.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.textcustom.TextIOS;
import com.obdelia.message.free.textcustom.TextName;
import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

public class ContactController implements View.OnClickListener {

    private Context context;
    private MainActivity activity;
    private String number, name, uriPhoto;

    public ContactController(Context context, String number, String name, String uriPhoto) {
        // The context must be a MainActivity, since views are looked up through it.
        activity = (MainActivity) context;
        this.context = context;
        this.number = number;
        this.name = name;
        this.uriPhoto = uriPhoto;
        initView();
    }

    private void initView() {
        ImageView imCall = (ImageView) activity.findViewById(R.id.imFragmentContentCall);
        imCall.setOnClickListener(this);
        ImageView imInfo = (ImageView) activity.findViewById(R.id.imFragmentContentInfo);
        imInfo.setOnClickListener(this);
        SelectableRoundedImageView imTitle = (SelectableRoundedImageView) activity.findViewById(R.id.imFragmentContact);
        // An empty photo URI shows the bundled placeholder. Otherwise Glide loads the image in the
        // background.
        if (uriPhoto.isEmpty()) {
            imTitle.setImageResource(R.drawable.ic_contact);
        } else {
            Glide.with(context).load(Uri.parse(uriPhoto)).into(imTitle);
        }
        TextName tvName = (TextName) activity.findViewById(R.id.tvFragmentContactName);
        tvName.setText(name);
        TextIOS tvNumber = (TextIOS) activity.findViewById(R.id.tvFragmentContactNumber);
        tvNumber.setText(number);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imFragmentContentCall:
                try {
                    // An empty number skips the call without any message. Any exception while
                    // starting the call, such as a missing call permission, ends in a toast
                    // instead of a crash.
                    if (!number.isEmpty()) {
                        // The number is URI-encoded so that characters such as # and + survive
                        // inside the tel: URI.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imFragmentContentInfo:
                if (!name.isEmpty()) {
                    // A known name is looked up by number through PhoneLookup, and only the first
                    // match is used.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor = context.getContentResolver().query(uri, null,
                            null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        String lookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                        cursor.close();
                        Intent editContact = new Intent(Intent.ACTION_EDIT);
                        // The contact id and lookup key together build the contact URI that the
                        // editor opens.
                        Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookUpKey);
                        editContact.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        // Asks the contacts editor to finish once it has saved.
                        editContact.putExtra("finishActivityOnSaveCompleted", true);
                        context.startActivity(editContact);
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // Without a name, FORCE_CREATE opens a new-contact form with the number filled
                    // in, rather than showing an existing match.
                    Intent editContact = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + Uri.encode(number)));
                    editContact.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
                    editContact.putExtra("finishActivityOnSaveCompleted", true);
                    context.startActivity(editContact);
                }
                break;
        }
    }
}
