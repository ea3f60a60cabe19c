/*
 * Starts the contacts server in this process, seeds it over HTTP, launches Main against it and
 * finds the frame that Main shows. Each test then reaches the private fields of that frame's
 * MainPanel by reflection, runs clicks on the event thread or posts mouse events, and answers the
 * JOptionPane dialogs those events open. It checks three things: the label texts, the split pane's
 * divider and what the server returns for the contact. The frame, the panel and the server's data
 * are shared by every test, so a contact that one test renames or adds stays for the tests that
 * run after it. Most tests call settle() after an action so that the event queue and any slide
 * animation finish before they assert.
 */
package it.mirolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.toedter.calendar.JDateChooser;

import it.mirolia.graphic.components.MainPanel;
import it.mirolia.http.HttpUtils;
import it.mirolia.http.HttpUtils.Requests;
import it.mirolia.utils.Constants;
import it.mirolia.utils.ResourceLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the server stand-in and the program in this process, then does each job of the window
 * as a user would: clicks, typed text and answers to its dialogs.
 */
class MainTest {

	/**
	 * Set once in start() and shared by every test, since the program is launched only once.
	 */
	private static JFrame frame;
	private static MainPanel panel;

	@BeforeAll
	static void start() throws Exception {
		// The server must be listening before the first seed request is sent.
		server.ContactsServer.main(new String[0]);
		// Seeding goes to the same server under another name, so the start test sees Main set the host.
		Constants.HOSTNAME = "127.0.0.1";
		// seed() returns the new contact's id, which the update requests below need.
		final int mario = seed("Mario", "Rossi");
		HttpUtils.sendRequest(Requests.UPDATE_CONTACT_EMAIL.setParams(mario, "mario@rossi.it"));
		HttpUtils.sendRequest(Requests.UPDATE_CONTACT_COMPANY.setParams(mario, "Acme"));
		// Day, month, year: the open contact later shows this date as "5/3/1990".
		HttpUtils.sendRequest(Requests.UPDATE_CONTACT_DATE.setParams(mario, 5, 3, 1990));
		// The number is sent percent-encoded: %2B gives "+" and %20 a space, so the stored number
		// is "+39 333 1234567".
		HttpUtils.sendRequest(Requests.ADD_PHONE.setParams(mario, "%2B39%20333%201234567"));
		seed("Anna", "Bianchi");
		seed("Carla", "Neri");
		final int dario = seed("Dario", "Verdi");
		HttpUtils.sendRequest(Requests.ADD_PHONE.setParams(dario, "%2B39%2002%20111111"));
		HttpUtils.sendRequest(Requests.ADD_PHONE.setParams(dario, "%2B39%2002%20222222"));
		// Enough entries for the list to overflow, so the wheel can scroll it.
		for (int i = 0; i < 15; i++)
			seed("Guest", "" + i);
		// Loaded here, before any window shows: the first load on the event thread can deadlock
		// with the X toolkit thread when a pointer event reaches the new window at that moment.
		Class.forName(MouseEvent.class.getName());
		// The host given here replaces the seeding value, as
		// startOpensTheWindowListingTheServersContacts checks.
		Main.main(new String[] { "localhost" });
		// If more than one frame is showing, the last one in the list is used.
		for (final Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = (JFrame) f;
		// Window puts a MainPanel in as the content pane, so this cast holds.
		panel = (MainPanel) frame.getContentPane();
		settle();
	}

	@Test
	void startOpensTheWindowListingTheServersContacts() throws Exception {
		assertEquals("localhost", Constants.HOSTNAME);
		assertEquals("Contacts", frame.getTitle());
		// An empty search matches every contact, so the count includes any contacts added by tests
		// that ran earlier.
		assertEquals(HttpUtils.sendRequest(Requests.SEARCH_CONTACTS.setParams("")).getJSONArray("data").length(), labels().size());
		assertTrue(labels().contains("Mario Rossi"));
	}

	@Test
	void searchNarrowsTheListAndClearingShowsAll() throws Exception {
		final List<String> all = labels();
		// The match ignores case and runs over "name surname", so only Mario Rossi is left.
		type("mario ROSS");
		assertEquals(List.of("Mario Rossi"), labels());
		// One resize listener per entry shown, none left from earlier lists.
		assertEquals(1, this.<JPanel>field("contactlist").getComponentListeners().length);
		type("");
		assertEquals(all, labels());
	}

	@Test
	void addCreatesOpensAndListsABlankContact() throws Exception {
		final int count = labels().size();
		// doClick runs on the event thread; settle() then waits for the widget to slide open.
		onEdt(() -> this.<JButton>field("addContact").doClick());
		settle();
		assertEquals(count + 1, labels().size());
		// currentID holds the id of the open contact; a new contact has an empty name.
		assertEquals("", contact(field("currentID")).getString("name"));
		// 250 is the divider with the contact widget open; 800 is the divider with it shut.
		assertEquals(250, divider());
	}

	@Test
	void clickOnAnEntryOpensTheContact() throws Exception {
		open("Mario Rossi");
		assertEquals(List.of("Mario", "Rossi", "+39 333 1234567", "mario@rossi.it", "Acme", "5/3/1990"), attributes());
	}

	@Test
	void cancelSlidesTheWidgetShutAndTheContactOpensAgain() throws Exception {
		open("Mario Rossi");
		onEdt(() -> this.<JButton>field("closeContact").doClick());
		settle();
		assertEquals(800, divider());
		open("Mario Rossi");
		assertEquals(250, divider());
	}

	@Test
	void binDeletesTheOpenContact() throws Exception {
		// A contact of its own, so deleting it changes no other test's data; the search below
		// leaves it as the only entry.
		final int id = seed("Gone", "Soon");
		type("gone");
		open("Gone Soon");
		final JButton bin = field("deleteContact");
		mouse(bin, MouseEvent.MOUSE_ENTERED, 0);
		settle();
		// assertSame needs getResized to give back the same icon object for the same name and
		// size.
		assertSame(ResourceLoader.getResized("bin_hover", 32, 32), bin.getIcon());
		mouse(bin, MouseEvent.MOUSE_EXITED, 0);
		onEdt(bin::doClick);
		settle();
		assertSame(ResourceLoader.getResized("bin", 32, 32), bin.getIcon());
		assertEquals(List.of(), labels());
		assertEquals(800, divider());
		// Once the contact is deleted, the server answers its id with an error object.
		assertTrue(contact(id).has("error"));
		// Clears the search so later tests see the whole list.
		type("");
	}

	@Test
	void nameAndSurnameEditsReachWidgetServerAndList() throws Exception {
		open("Anna Bianchi");
		press(field("nameField"));
		answer("Anna Maria");
		press(field("surnameField"));
		answer("De Luca");
		press(field("nameField"));
		// An empty name and a cancelled surname dialog leave both values unchanged, as the checks
		// below show.
		answer("");
		press(field("surnameField"));
		answer(null);
		final JSONObject contact = contact(field("currentID"));
		assertEquals(List.of("Anna Maria", "De Luca"), List.of(contact.getString("name"), contact.getString("surname")));
		assertEquals(List.of("Anna Maria", "De Luca"), attributes().subList(0, 2));
		// A list entry is the name and surname joined by a space.
		assertTrue(labels().contains("Anna Maria De Luca"));
	}

	@Test
	void emailEditKeepsOnlyValidAddresses() throws Exception {
		open("Carla Neri");
		press(field("emailField"));
		answer("carla.neri@mail.it");
		press(field("emailField"));
		answer("carla at mail");
		// The invalid address opens a message dialog; answering it returns "Invalid email".
		assertEquals("Invalid email", answer(null));
		assertEquals("carla.neri@mail.it", this.<JLabel>field("emailField").getText());
		assertEquals("carla.neri@mail.it", contact(field("currentID")).getString("email"));
	}

	@Test
	void companyEditReachesWidgetAndServer() throws Exception {
		open("Carla Neri");
		press(field("companyField"));
		// The "+" and "%" must reach the server unchanged.
		answer("Neri + Figli 100%");
		assertEquals("Neri + Figli 100%", this.<JLabel>field("companyField").getText());
		assertEquals("Neri + Figli 100%", contact(field("currentID")).getString("company"));
	}

	@Test
	void birthdayEditSendsTheChosenDayAndOkWithNoDateSendsNothing() throws Exception {
		open("Carla Neri");
		press(field("birthField"));
		// The birthday dialog's message is the date chooser itself.
		final JDateChooser chooser = (JDateChooser) pane().getMessage();
		// GregorianCalendar counts months from 0, so month 0 is January: the label reads
		// "9/1/1985" and the server stores month 1.
		onEdt(() -> chooser.setDate(new GregorianCalendar(1985, 0, 9).getTime()));
		answer(null);
		// The second dialog gets OK with no date chosen, and the 1985 date stays.
		press(field("birthField"));
		answer(null);
		assertEquals("9/1/1985", this.<JLabel>field("birthField").getText());
		assertTrue(new JSONObject().put("day", 9).put("month", 1).put("year", 1985).similar(contact(field("currentID")).getJSONObject("birthday")));
	}

	@Test
	void addNumberPrefixesItalyAndRejectsInvalidNumbers() throws Exception {
		open("Dario Verdi");
		// The add entry is the label whose icon is the cached 16x16 "add" icon.
		press(find("contactattributes", l -> l.getIcon() == ResourceLoader.getResized("add", 16, 16)));
		// A number with no country code gets "+39 " in front of it.
		answer("333 7654321");
		press(find("contactattributes", l -> l.getIcon() == ResourceLoader.getResized("add", 16, 16)));
		answer("12ab");
		assertEquals("Invalid number", answer(null));
		assertTrue(attributes().contains("+39 333 7654321"));
		// The quotes make sure the stored number matches exactly.
		assertTrue(contact(field("currentID")).getJSONArray("phone_numbers").toString().contains("\"+39 333 7654321\""));
		assertEquals(0, attributes().stream().filter(s -> s.contains("12ab")).count());
	}

	@Test
	void leftClickOnANumberEditsIt() throws Exception {
		open("Dario Verdi");
		press(find("contactattributes", l -> l.getText().equals("+39 02 111111")));
		answer("+44 20 7946 0958");
		assertTrue(attributes().contains("+44 20 7946 0958"));
		assertTrue(contact(field("currentID")).getJSONArray("phone_numbers").toString().contains("\"+44 20 7946 0958\""));
	}

	@Test
	void rightClickOnANumberDeletesItOnceConfirmed() throws Exception {
		open("Dario Verdi");
		// A right-click sends BUTTON3, which asks for confirmation; answer(null) presses OK.
		mouse(find("contactattributes", l -> l.getText().equals("+39 02 222222")), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3);
		answer(null);
		assertFalse(attributes().contains("+39 02 222222"));
		assertFalse(contact(field("currentID")).getJSONArray("phone_numbers").toString().contains("222222"));
	}

	@Test
	void wheelScrollsListAndAttributesWithinTheirClamps() throws Exception {
		open("Mario Rossi");
		final JPanel list = field("scrollableContacts");
		final JPanel attributes = field("contactattributes");
		// One notch moves the contact list up by 30 pixels.
		wheel(list, 1);
		assertEquals(-30, list.getY());
		// Too many notches stop where the list's bottom edge meets the bottom of contactlist.
		wheel(list, 100);
		assertEquals(this.<JPanel>field("contactlist").getHeight(), list.getY() + list.getHeight());
		wheel(list, -100);
		assertEquals(0, list.getY());
		wheel(attributes, 1);
		// The attribute column moves 10 pixels per notch.
		assertEquals(-10, attributes.getY());
		wheel(attributes, 100);
		assertEquals(this.<JPanel>field("contactwidget").getHeight(), attributes.getY() + attributes.getHeight());
		// A list or attribute column shorter than its panel stays at the top.
		type("mario");
		wheel(list, 1);
		assertEquals(0, list.getY());
		type("");
		// A taller frame lets the attribute column fit, so the wheel leaves it at 0.
		onEdt(() -> frame.setSize(800, 1000));
		onEdt(frame::validate);
		wheel(attributes, 1);
		// pack() puts the frame back to its preferred size for the tests that follow.
		onEdt(frame::pack);
		assertEquals(0, attributes.getY());
	}

	private static int seed(final String name, final String surname) {
		final int id = HttpUtils.sendRequest(Requests.ADD_CONTACT).getInt("id");
		HttpUtils.sendRequest(Requests.UPDATE_CONTACT_NAME.setParams(id, name));
		HttpUtils.sendRequest(Requests.UPDATE_CONTACT_SURNAME.setParams(id, surname));
		return id;
	}

	private static JSONObject contact(final int id) {
		return HttpUtils.sendRequest(Requests.GET_CONTACT_INFO.setParams(id));
	}

	@SuppressWarnings("unchecked")
	private <T> T field(final String name) {
		try {
			// getDeclaredField finds only fields declared in MainPanel itself, not inherited ones.
			final java.lang.reflect.Field field = MainPanel.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(panel);
		} catch (final ReflectiveOperationException e) {
			// A wrong field name fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	private static List<String> texts(final Container container) {
		final List<String> texts = new ArrayList<>();
		for (final Component c : container.getComponents())
			if (c instanceof JLabel && !((JLabel) c).getText().isEmpty())
				texts.add(((JLabel) c).getText());
		return texts;
	}

	private List<String> labels() {
		return texts(field("scrollableContacts"));
	}

	private List<String> attributes() {
		return texts(field("contactattributes"));
	}

	private int divider() {
		return this.<JSplitPane>field("contactpanel").getDividerLocation();
	}

	private JLabel find(final String container, final Predicate<JLabel> match) {
		for (final Component c : this.<JPanel>field(container).getComponents())
			if (c instanceof JLabel && match.test((JLabel) c))
				return (JLabel) c;
		throw new AssertionError("no such label in " + container);
	}

	private void open(final String entry) throws Exception {
		press(find("scrollableContacts", l -> l.getText().equals(entry)));
		settle();
	}

	private void type(final String text) throws Exception {
		onEdt(() -> this.<JTextField>field("searchBar").setText(text));
	}

	/**
	 * Posts the event rather than waiting for it, since a handler may block on a dialog.
	 */
	private static void mouse(final Component c, final int id, final int button) {
		// A single click with no modifiers at point (1,1), sent straight to the component.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 1, false, button)));
	}

	private static void press(final Component c) {
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1);
	}

	private static void wheel(final Component c, final int notches) throws Exception {
		// Unit scrolling with a scroll amount of 3 per notch. This call waits for the event to be
		// handled, since a wheel opens no dialog.
		onEdt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, notches)));
	}

	private static void onEdt(final Runnable r) throws Exception {
		// If r throws, invokeAndWait throws InvocationTargetException, so callers declare
		// Exception.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Waits until the event queue is idle and no slide animation runs.
	 */
	private static void settle() throws Exception {
		// The empty task first runs every event queued before it.
		onEdt(() -> {});
		// The slide animation runs on a thread named "Lerp"; this waits until no such thread is
		// left.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Lerp")))
			Thread.sleep(20);
		// Runs any events the finished animation posted.
		onEdt(() -> {});
	}

	private static JOptionPane pane() throws Exception {
		// Tries up to 100 times, 50 ms apart, so about five seconds, because the dialog opens from
		// a posted event.
		for (int n = 0; n < 100; n++, Thread.sleep(50))
			for (final java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		throw new AssertionError("no dialog opened");
	}

	/**
	 * Presses OK on the dialog that a handler opened, with the input if one is given (an input
	 * dialog without one answers as cancelled), and returns the dialog's message.
	 */
	private static Object answer(final String input) throws Exception {
		final JOptionPane pane = pane();
		onEdt(() -> {
			// Without setInputValue, an input dialog keeps its uninitialized input, and
			// showInputDialog then returns null, as it does for a cancel.
			if (input != null)
				pane.setInputValue(input);
			// Setting the value closes the dialog and lets the blocked handler go on.
			pane.setValue(JOptionPane.OK_OPTION);
		});
		settle();
		// The message is read after settle(), once the handler has run its course.
		return pane.getMessage();
	}
}
