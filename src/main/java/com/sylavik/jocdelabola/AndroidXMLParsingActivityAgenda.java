/*
 * Shows the same list for the agenda.php feed, and a row opens esdeveniment.php?id=<id>.
 */
package com.sylavik.jocdelabola;

/** The portal's agenda for the stored phone; a row opens its page. */
public class AndroidXMLParsingActivityAgenda extends AndroidXMLParsingActivity {

	@Override
	String feed() {
		return "agenda.php";
	}

	@Override
	String pagina() {
		return "esdeveniment.php";
	}
}
