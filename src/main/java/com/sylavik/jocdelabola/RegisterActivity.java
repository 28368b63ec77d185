/*
 * Takes a name and a phone from the form and gives them to MainActivity as the extras "nom" and
 * "telefon". It then finishes, so back does not return to the form.
 */
package com.sylavik.jocdelabola;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
	}

	/**
	 * Both values are trimmed, so a field holding only spaces counts as empty. That shows the
	 * camps_buits toast and keeps the form open with no activity started.
	 */
	public void Registra(View view) {
		String nom = ((EditText) findViewById(R.id.nom)).getText().toString().trim();
		String telefon = ((EditText) findViewById(R.id.telefon)).getText().toString().trim();

		if (nom.isEmpty() || telefon.isEmpty()) {
			Toast.makeText(this, R.string.camps_buits, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("nom", nom);
		i.putExtra("telefon", telefon);

		startActivity(i);
		finish();
	}
}
