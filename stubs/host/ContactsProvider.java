// Stand-in for the phone's Contacts provider (authority com.android.contacts): contacts with
// their phone numbers and e-mail addresses, as the app reads them.
package host;

public class ContactsProvider extends SqliteProvider {

	@Override
	protected String[] schema() {
		// Here raw_contact_id always equals contact_id, whereas the phone's real provider keeps
		// raw contacts as separate rows whose ids need not match.
		return new String[] {
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
				"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)",
				"CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)",
				"CREATE VIEW phone_view AS SELECT p._id AS _id, p.contact_id AS contact_id, p.contact_id AS raw_contact_id,"
						+ " p.data1 AS data1, c.display_name AS display_name FROM phones p JOIN contacts c ON c._id = p.contact_id",
				"CREATE VIEW email_view AS SELECT e._id AS _id, e.contact_id AS contact_id, e.data1 AS data1,"
						+ " c.display_name AS display_name FROM emails e JOIN contacts c ON c._id = e.contact_id" };
	}

	@Override
	protected String readTable(String path) {
		switch (path) {
		case "data/phones":
			return "phone_view";
		case "data/emails":
			return "email_view";
		default:
			return path;
		}
	}

	@Override
	protected String writeTable(String path) {
		return path.startsWith("data/") ? path.substring(5) : path;
	}
}
