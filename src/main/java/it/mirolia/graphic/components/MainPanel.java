/*
 * Builds the main window of a contact manager: a top bar with a search field and an add button, a
 * contact list on the left, and a detail widget on the right that slides open beside it. Every
 * change is sent through HttpUtils request templates, and the views are rebuilt from the JSON
 * answers. refreshContacts re-runs the search with the current search text, and setupWidget
 * fetches one contact and rebuilds its detail panel. currentID is the shared state: setupWidget
 * sets it, the edit, add-number and delete handlers send it, and closeWidget resets it to -1. The
 * widget counts as open or closed by the divider position of contactpanel, either 250 or
 * WINDOW_WIDTH.
 */
package it.mirolia.graphic.components;

import com.toedter.calendar.JDateChooser;

import it.mirolia.graphic.AnimationUtils;
import it.mirolia.http.HttpUtils;
import it.mirolia.utils.Constants;
import it.mirolia.utils.Constants.COLORS;
import it.mirolia.utils.ResourceLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPanel extends JPanel {

  private static final long serialVersionUID = 2068347067764916616L;

  /**
   * Id of the contact shown in the widget, or -1 when none is open; a list click only opens a
   * contact whose id differs from this one.
   */
  private int currentID = -1;

  private JSplitPane contactpanel;
  private JSplitPane splitPane;
  private JPanel contactlist;
  private JPanel toppanel;
  private JPanel contactattributes;
  private JPanel scrollableContacts;
  private JPanel contactwidget;
  private JLabel companyField;
  private JLabel surnameField;
  private JLabel profileImage;
  private JLabel nameField;
  private JLabel emailField;
  private JLabel birthField;
  private JButton deleteContact;
  private JButton closeContact;
  private JButton addContact;
  private JTextField searchBar;

  /**
   * Fires on every edit of the search text, so each typed or deleted character runs a new search
   * request and rebuilds the list.
   */
  private DocumentListener searchBarListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      refreshContacts();
    }

    public void removeUpdate(DocumentEvent e) {
      refreshContacts();
    }

    public void changedUpdate(DocumentEvent e) {
      refreshContacts();
    }
  };

  /**
   * The server's answer carries the id of the new contact; that contact is opened in the widget,
   * and the list is refreshed so it appears there too.
   */
  private ActionListener addContactActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      JSONObject json = HttpUtils.sendRequest(HttpUtils.Requests.ADD_CONTACT);
      setupWidget(json.getInt("id"));
      openWidget();
      refreshContacts();
    }
  };

  private ActionListener closeContactActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      closeWidget();
    }
  };
  /**
   * Swaps the bin icon for its hover version while the pointer is over the delete button, and back
   * on exit.
   */
  private MouseAdapter deleteContactMouseAdapter = new MouseAdapter() {

    @Override
    public void mouseEntered(MouseEvent e) {
      deleteContact.setIcon(ResourceLoader.getResized("bin_hover", 32, 32));
    }

    @Override
    public void mouseExited(MouseEvent e) {
      deleteContact.setIcon(ResourceLoader.getResized("bin", 32, 32));
    }

  };

  /**
   * Removes the contact in currentID, rebuilds the list without it, then closes the widget, which
   * also resets currentID to -1.
   */
  private ActionListener deleteContactActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      HttpUtils.sendRequest(HttpUtils.Requests.REMOVE_CONTACT.setParams(currentID));
      refreshContacts();
      repaint();
      closeWidget();
    }
  };
  /**
   * Scrolls the attributes panel by moving it inside contactwidget, 10 pixels per wheel unit,
   * clamped between widgetHeight - attributesHeight and 0. Example: widget 500 tall, attributes
   * 640, y at -130, rotation +2 gives -150, clamped to -140. When the attributes are shorter than
   * the widget the lower bound is positive, and the second check then pins y to 0.
   */
  private MouseWheelListener contactAttributesMouseWheelListener = new MouseWheelListener() {
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      int y = (int) (contactattributes.getY() - e.getPreciseWheelRotation() * 10);
      if (y < contactwidget.getHeight() - contactattributes.getHeight())
        y = contactwidget.getHeight() - contactattributes.getHeight();
      if (y > 0)
        y = 0;
      contactattributes.setLocation(contactattributes.getX(), y);
      repaint();
    }
  };

  /**
   * Left click only: asks for a new name, ignores cancel or empty input, sends it, then refreshes
   * the list because list entries show name and surname.
   */
  private MouseAdapter nameFieldMouseAdapter = new MouseAdapter() {

    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() != MouseEvent.BUTTON1)
        return;

      String res = JOptionPane.showInputDialog("Insert new name");
      if (res == null || res.equals(""))
        return;

      // encode collapses whitespace and URL-encodes the value, so spaces and symbols survive in
      // the request parameters.
      HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_NAME.setParams(currentID, encode(res)));
      MainPanel.this.nameField.setText(res);
      MainPanel.this.repaint();
      MainPanel.this.refreshContacts();
    }

  };
  /**
   * Same flow as the name editor, for the surname; the list is refreshed because entries show the
   * surname too.
   */
  private MouseAdapter surnameFieldMouseAdapter = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() != MouseEvent.BUTTON1)
        return;

      String res = JOptionPane.showInputDialog("Insert new surname");
      if (res == null || res.equals(""))
        return;

      HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_SURNAME.setParams(currentID, encode(res)));
      MainPanel.this.surnameField.setText(res);
      MainPanel.this.repaint();
      MainPanel.this.refreshContacts();
    }
  };
  /**
   * Left click only: asks for a new email and checks its shape before sending. The list is not
   * refreshed because list entries do not show the email.
   */
  private MouseAdapter emailFieldMouseAdapter = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() != MouseEvent.BUTTON1)
        return;
      String res = JOptionPane.showInputDialog("Insert new email");
      if (res == null || res.equals(""))
        return;
      // Accepts word characters, dots and dashes before the @, one or more dash-or-word labels
      // each followed by a dot, and a final label of 2 to 4 characters.
      if (!res.matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$")) {
        JOptionPane.showMessageDialog(null, "Invalid email", "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_EMAIL.setParams(currentID, res.replaceAll("\\s+", "%20")));
      MainPanel.this.emailField.setText(res);
      MainPanel.this.repaint();
    }
  };
  /**
   * Left click only: sends a new company name and updates the label; the list does not show the
   * company, so it is not refreshed.
   */
  private MouseAdapter companyFieldMouseAdapter = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() != MouseEvent.BUTTON1)
        return;
      String res = JOptionPane.showInputDialog("Insert new company");
      if (res == null || res.equals(""))
        return;
      HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_COMPANY.setParams(currentID, encode(res)));
      MainPanel.this.companyField.setText(res);
      MainPanel.this.repaint();
    }
  };
  /**
   * Shows a date chooser inside a confirm dialog and returns on anything but OK or when no date
   * was picked.
   */
  private MouseAdapter birthFieldMouseAdapter = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() != MouseEvent.BUTTON1)
        return;
      JDateChooser dateC = new JDateChooser();
      if (JOptionPane.showConfirmDialog(null, dateC, "Select a date", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
        return;
      Calendar c = Calendar.getInstance();
      if (dateC.getDate() == null)
        return;
      c.setTime(dateC.getDate());
      // Calendar.MONTH counts from zero, hence the +1: a March date gives 2, sent as 3. The same
      // day/month/year values are sent and shown, without zero padding.
      HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_DATE.setParams(currentID, c.get(Calendar.DAY_OF_MONTH),
                                                                             c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));
      // Shows the date as day/month/year, matching the format setupWidget builds from the server's
      // birthday object.
      MainPanel.this.birthField.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/"
                                        + (c.get(Calendar.YEAR)));
      MainPanel.this.repaint();
    }
  };
  /**
   * Scrolls the contact list the same way as the attributes panel but 30 pixels per wheel unit,
   * clamped between listHeight - contentHeight and 0.
   */
  private MouseWheelListener scrollableContactsMouseWheelListener = new MouseWheelListener() {
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      int y = (int) (scrollableContacts.getY() - e.getPreciseWheelRotation() * 30);
      if (y < contactlist.getHeight() - scrollableContacts.getHeight())
        y = contactlist.getHeight() - scrollableContacts.getHeight();
      if (y > 0)
        y = 0;
      scrollableContacts.setLocation(scrollableContacts.getX(), y);
      repaint();
    }
  };
  /**
   * Adds a phone number to the open contact. The listener object is shared by each add icon that
   * setupWidget creates.
   */
  private MouseAdapter addNumberMouseAdapter = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        String res = JOptionPane.showInputDialog("Insert new number");
        if (res == null || res.equals(""))
          return;
        // Input without a leading plus gets the "+39 " prefix before validation, so a bare local
        // number is checked with that prefix.
        if (!res.startsWith("+"))
          res = "+39 " + res;
        // Requires a plus, a prefix from the fixed alternatives, and then up to 14 digits in all,
        // each optionally preceded by non-word characters such as spaces or dashes.
        if (!res.matches("^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$")) {
          JOptionPane.showMessageDialog(null, "Invalid number", "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Encodes by hand: whitespace runs become %20 and each plus becomes %2B, so "+39 333 1234"
        // is sent as "%2B39%20333%201234".
        res = res.replaceAll("\\s+", "%20").replaceAll("\\+", "%2B");
        HttpUtils.sendRequest(HttpUtils.Requests.ADD_PHONE.setParams(currentID, res));
        // Rebuilds the widget from the server so the new number shows up with its own id and edit
        // handlers.
        setupWidget(currentID);
      }
    }
  };

  /**
   * Create the panel.
   */
  public MainPanel() {
    init();
  }

  /**
   * Sizes the panel to the window constants and lays its single child, the vertical split, along
   * the x axis.
   */
  public void init() {
    setFocusable(true);
    setSize(new Dimension(Constants.WINDOW_WIDTH, Constants.WINDOW_HEIGHT));
    setPreferredSize(new Dimension(Constants.WINDOW_WIDTH, Constants.WINDOW_HEIGHT));
    setBackground(COLORS.DARK_GRAY.getColor());
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(null);

    setupComponents();

  }

  /**
   * Builds the component tree once: a vertical split with the top bar above and contactpanel
   * below, whose left side is the list and right side the detail widget. The detail labels are
   * created here but are only added to the attributes panel by setupWidget.
   */
  public void setupComponents() {
    splitPane = new JSplitPane();
    splitPane.setBorder(null);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // Gives the top bar 8% of any extra height; the zero divider size hides the divider and leaves
    // no handle to drag it.
    splitPane.setResizeWeight(0.08);
    splitPane.setDividerSize(0);
    add(splitPane);

    toppanel = new JPanel();
    toppanel.setBorder(null);
    toppanel.setBackground(COLORS.DARK_GRAY.getColor());
    // The top bar has no layout manager, so its children sit at the fixed bounds set below.
    toppanel.setLayout(null);
    splitPane.setTopComponent(toppanel);

    JButton searchContact = new JButton("");
    searchContact.setOpaque(false);
    searchContact.setFocusable(false);
    searchContact.setFocusPainted(false);
    searchContact.setContentAreaFilled(false);
    searchContact.setBorderPainted(false);
    searchContact.setBounds(75, 16, 16, 16);
    searchContact.setIcon(ResourceLoader.getResized("search", 16, 16));
    toppanel.add(searchContact);

    searchBar = new JTextField();
    searchBar.setFont(Constants.resizeFont(16));
    searchBar.setForeground(COLORS.BRIGHTER_DARKER_WHITE.getColor());
    searchBar.setBackground(COLORS.BRIGHTER_DARK_GRAY.getColor());
    searchBar.setBounds(100, 8, 600, 33);
    searchBar.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(1, 5, 1, 5)));
    searchBar.getDocument().addDocumentListener(searchBarListener);
    searchBar.setColumns(10);
    toppanel.add(searchBar);

    addContact = new JButton("");
    addContact.setOpaque(false);
    addContact.setFocusPainted(false);
    addContact.setContentAreaFilled(false);
    addContact.setBorderPainted(false);
    addContact.setIcon(ResourceLoader.getResized("add", 24, 24));
    addContact.addActionListener(addContactActionListener);
    addContact.setFocusable(false);
    addContact.setBounds(760, 12, 24, 24);
    toppanel.add(addContact);

    contactpanel = new JSplitPane();
    contactpanel.setBorder(null);
    contactpanel.setDividerSize(0);
    splitPane.setBottomComponent(contactpanel);

    contactlist = new JPanel();
    contactlist.setBorder(null);
    contactlist.setBackground(COLORS.BRIGHTER_DARK_GRAY.getColor());
    contactlist.setLayout(null);
    contactpanel.setLeftComponent(contactlist);

    // Content panel for the list entries; scrolling moves it inside contactlist rather than using
    // a scroll pane.
    scrollableContacts = new JPanel();
    scrollableContacts.setBounds(0, 0, 250, 200);
    scrollableContacts.setBackground(COLORS.TRANSPARENT.getColor());
    scrollableContacts.setOpaque(false);
    contactlist.add(scrollableContacts);

    // A divider at the full window width gives the list all the room and starts the widget closed.
    contactpanel.setDividerLocation(Constants.WINDOW_WIDTH);

    contactwidget = new JPanel();
    contactwidget.setBackground(COLORS.GRAY.getColor());
    contactwidget.setBorder(null);
    // Zero minimum, preferred and actual sizes let the split pane collapse the widget fully when
    // the divider is at WINDOW_WIDTH.
    contactwidget.setMinimumSize(new Dimension(0, 0));
    contactwidget.setSize(new Dimension(0, 0));
    contactwidget.setPreferredSize(new Dimension(0, 0));
    contactwidget.setLayout(null);
    contactpanel.setRightComponent(contactwidget);

    closeContact = new JButton("");
    closeContact.setOpaque(false);
    closeContact.setFocusPainted(false);
    closeContact.setContentAreaFilled(false);
    closeContact.setBorderPainted(false);
    closeContact.setIcon(ResourceLoader.get("cancel"));
    closeContact.addActionListener(closeContactActionListener);
    closeContact.setFocusable(false);
    closeContact.setBounds(10, 11, 24, 24);
    contactwidget.add(closeContact);

    deleteContact = new JButton("");
    deleteContact.addMouseListener(deleteContactMouseAdapter);
    deleteContact.setFocusable(false);
    deleteContact.setOpaque(false);
    deleteContact.setFocusPainted(false);
    deleteContact.setContentAreaFilled(false);
    deleteContact.setBorderPainted(false);
    deleteContact.setIcon(ResourceLoader.getResized("bin", 32, 32));
    deleteContact.addActionListener(deleteContactActionListener);
    deleteContact.setFocusable(false);
    deleteContact.setBounds(508, 6, 32, 32);
    contactwidget.add(deleteContact);

    // The attributes column is taller than the widget when a contact has many numbers; the wheel
    // listener moves it to reach the lower rows.
    contactattributes = new JPanel();
    contactattributes.setBounds(0, 0, 550, 551);
    contactattributes.setBackground(COLORS.TRANSPARENT.getColor());
    contactwidget.add(contactattributes);
    contactattributes.setLayout(new BoxLayout(contactattributes, BoxLayout.Y_AXIS));
    contactattributes.addMouseWheelListener(contactAttributesMouseWheelListener);

    profileImage = new JLabel("");
    profileImage.setIcon(ResourceLoader.getResized("profile", 128, 128));
    profileImage.setAlignmentX(Component.CENTER_ALIGNMENT);

    nameField = new JLabel();
    nameField.setAlignmentX(Component.CENTER_ALIGNMENT);
    nameField.setText("");
    nameField.setFont(Constants.DEFAULT_FONT);
    nameField.setForeground(COLORS.WHITE.getColor());
    nameField.addMouseListener(nameFieldMouseAdapter);

    surnameField = new JLabel();
    surnameField.setAlignmentX(Component.CENTER_ALIGNMENT);
    surnameField.setText("");
    surnameField.setFont(Constants.DEFAULT_FONT);
    surnameField.setForeground(COLORS.WHITE.getColor());
    surnameField.addMouseListener(surnameFieldMouseAdapter);

    emailField = new JLabel();
    emailField.setAlignmentX(Component.CENTER_ALIGNMENT);
    emailField.setText("");
    emailField.setFont(Constants.DEFAULT_FONT);
    emailField.setForeground(COLORS.WHITE.getColor());
    emailField.addMouseListener(emailFieldMouseAdapter);

    companyField = new JLabel();
    companyField.setAlignmentX(Component.CENTER_ALIGNMENT);
    companyField.setText("");
    companyField.setFont(Constants.DEFAULT_FONT);
    companyField.setForeground(COLORS.WHITE.getColor());
    companyField.addMouseListener(companyFieldMouseAdapter);

    birthField = new JLabel();
    birthField.setAlignmentX(Component.CENTER_ALIGNMENT);
    birthField.setText("");
    birthField.setFont(Constants.DEFAULT_FONT);
    birthField.setForeground(COLORS.WHITE.getColor());
    birthField.addMouseListener(birthFieldMouseAdapter);

    // Fills the list with the results for the still-empty search text.
    refreshContacts();

    // With no layout manager, the positions set by refreshContacts and by the resize listeners
    // decide where entries appear.
    scrollableContacts.setLayout(null);

    scrollableContacts.addMouseWheelListener(scrollableContactsMouseWheelListener);

  }

  /**
   * Rebuilds the list from scratch: scroll back to the top, search the server with the current
   * search text, then add one label and one separator per result, each 40 pixels below the last.
   */
  public void refreshContacts() {

    scrollableContacts.setLocation(0, 0);
    // The answer's "data" array holds one object per match, with "id", "name" and "surname".
    JSONObject obj = HttpUtils.sendRequest(HttpUtils.Requests.SEARCH_CONTACTS.setParams(encode(searchBar.getText())));
    JSONArray arr = obj.getJSONArray("data");
    scrollableContacts.removeAll();
    // The resize listeners of the entries just removed go with them.
    for (ComponentListener l : contactlist.getComponentListeners())
      contactlist.removeComponentListener(l);
    int i;
    for (i = 0; i < arr.length(); i++) {
      JSONObject o = arr.getJSONObject(i);

      JSeparator separator = new JSeparator();
      // Only separators after the first get bounds; the first keeps a zero height and shows
      // nothing.
      if (i != 0) {
        separator.setBounds(25, 40 * (i), 200, 1);
        separator.setBackground(COLORS.DARKER_WHITE.getColor(50));
        separator.setForeground(COLORS.DARKER_WHITE.getColor(50));
      }

      // The label keeps the contact id, so a click can open that contact without searching again.
      JParametizedLabel label = new JParametizedLabel(o.getString("name") + " " + o.getString("surname"), JLabel.CENTER);

      label.setVerticalAlignment(SwingConstants.CENTER);
      label.setVerticalTextPosition(SwingConstants.CENTER);
      label.setID(o.getInt("id"));
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setOpaque(true);
      label.setBackground(COLORS.TRANSPARENT.getColor());

      label.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseEntered(MouseEvent e) {
          e.getComponent().setBackground(COLORS.WHITE.getColor(20));
          repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
          e.getComponent().setBackground(COLORS.TRANSPARENT.getColor());
          repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
          // Left click on an entry that is not already open fills the widget; clicking the open
          // one does nothing.
          if (e.getButton() == MouseEvent.BUTTON1 && currentID != label.getID())
            setupWidget(label.getID());
        }
      });
      label.setFocusable(false);
      scrollableContacts.add(label);

      // One listener per entry re-centres that entry's label and separator whenever contactlist is
      // resized, for example when the divider moves.
      contactlist.addComponentListener(new ComponentListener() {

        @Override
        public void componentResized(ComponentEvent e) {
          int w = e.getComponent().getWidth();
          label.setSize(250, 40);
          label.setLocation(e.getComponent().getWidth() / 2 - label.getWidth() / 2, label.getY());
          scrollableContacts.setSize(e.getComponent().getWidth(), scrollableContacts.getHeight());
          // The separator width grows with the square root of the list width: at 250 pixels,
          // sqrt(79 * 250) is about 140.5, so it is 140 wide and placed at x = 125 - 70 = 55.
          separator.setSize((int) Math.sqrt(79 * w), separator.getHeight());
          separator.setLocation(e.getComponent().getWidth() / 2 - separator.getWidth() / 2, separator.getY());
        }

        @Override
        public void componentMoved(ComponentEvent e) {}

        @Override
        public void componentShown(ComponentEvent e) {}

        @Override
        public void componentHidden(ComponentEvent e) {}
      });

      label.setBounds(0, 40 * (i), 250, 40);
      label.setFont(Constants.DEFAULT_FONT);
      label.setForeground(COLORS.DARKER_WHITE.getColor());
      scrollableContacts.add(separator);
    }

    // Fixes the list panel's height at 1000 pixels, whatever the number of results.
    contactlist.setSize(contactlist.getWidth(), 1000);

    // The content height works out to 40 per entry: 3 results give 10 + 80 + 30 = 120, and 0
    // results give 10 - 40 + 30 = 0. This is the height the wheel clamp compares against.
    scrollableContacts.setSize(scrollableContacts.getWidth(), 10 + (i - 1) * 40 + 30);
    this.repaint();
  }

  /**
   * URL-encodes a typed value for a request, with each whitespace run as one %20.
   */
  private static String encode(String value) {
    // Example: "Anna   Maria" becomes "Anna Maria", URLEncoder gives "Anna+Maria", and the replace
    // turns it into "Anna%20Maria". A typed plus is already %2B at that point, so the replace only
    // touches encoded spaces.
    return URLEncoder.encode(value.replaceAll("\\s+", " "), StandardCharsets.UTF_8).replace("+", "%20");
  }

  /**
   * Slides the divider from WINDOW_WIDTH to 250 only when the widget is fully closed; in any other
   * position nothing is animated.
   */
  public void openWidget() {
    if (contactpanel.getDividerLocation() == Constants.WINDOW_WIDTH)
      AnimationUtils.lerp(5, Constants.WINDOW_WIDTH, 250, (v) -> contactpanel.setDividerLocation((int) v));
  }

  /**
   * Slides the divider back to WINDOW_WIDTH only when the widget sits exactly at 250, the open
   * position.
   */
  public void closeWidget() {
    if (contactpanel.getDividerLocation() == 250)
      AnimationUtils.lerp(5, 250, Constants.WINDOW_WIDTH, (v) -> contactpanel.setDividerLocation((int) v));
    // No contact is open any more, so a click on the one just closed opens it again.
    currentID = -1;

  }

  /**
   * Loads contact id from the server and rebuilds the attributes column with the reused labels.
   * The column runs in order: image, name, surname, one row per phone number, the add icon, email,
   * company and birthday. Every edit to the contact's numbers calls this again with currentID to
   * redraw from the server.
   */
  public void setupWidget(int id) {

    openWidget();

    // Scrolls the attributes back to the top so a newly opened contact starts at its first row.
    contactattributes.setLocation(contactattributes.getX(), 0);
    contactpanel.setDividerLocation(Constants.WINDOW_WIDTH);
    JSONObject contactObj;

    currentID = id;
    // The answer must hold name, surname, email, company, a birthday object with day, month and
    // year, and a phone_numbers array; getString and getInt throw when a key is missing.
    contactObj = HttpUtils.sendRequest(HttpUtils.Requests.GET_CONTACT_INFO.setParams(currentID));
    nameField.setText(contactObj.getString("name"));
    surnameField.setText(contactObj.getString("surname"));
    emailField.setText(contactObj.getString("email"));
    companyField.setText(contactObj.getString("company"));
    JSONObject birthObj = contactObj.getJSONObject("birthday");
    birthField.setText(birthObj.getInt("day") + "/" + birthObj.getInt("month") + "/" + birthObj.getInt("year"));

    // Clears the old column, including the number rows and add icon of the last contact, before
    // the rows are added again.
    contactattributes.removeAll();
    contactattributes.add(Box.createRigidArea(new Dimension(0, 40)));
    contactattributes.add(profileImage);
    contactattributes.add(Box.createRigidArea(new Dimension(0, 20)));
    contactattributes.add(nameField);
    contactattributes.add(surnameField);
    contactattributes.add(Box.createRigidArea(new Dimension(0, 20)));
    int i = 0;
    JSONArray numbers = contactObj.getJSONArray("phone_numbers");
    for (i = 0; i < numbers.length(); i++) {
      // Each number row stores its server id, so edits and deletes target that number rather than
      // the contact.
      JParametizedLabel numberField = new JParametizedLabel();

      numberField.setAlignmentX(Component.CENTER_ALIGNMENT);
      numberField.setFont(Constants.DEFAULT_FONT);
      numberField.setForeground(COLORS.WHITE.getColor());

      contactattributes.add(Box.createRigidArea(new Dimension(0, 10)));
      contactattributes.add(numberField);
      numberField.setID(numbers.getJSONObject(i).getInt("id"));

      numberField.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            String res = JOptionPane.showInputDialog("Insert new phone number");
            if (res == null || res.equals(""))
              return;
            // Same prefixing, validation and encoding as adding a number, but the request updates
            // the number with this row's id.
            if (!res.startsWith("+"))
              res = "+39 " + res;
            if (!res.matches("^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$")) {
              JOptionPane.showMessageDialog(null, "Invalid number", "Error", JOptionPane.ERROR_MESSAGE);
              return;
            }
            res = res.replaceAll("\\s+", "%20").replaceAll("\\+", "%2B");
            HttpUtils.sendRequest(HttpUtils.Requests.UPDATE_CONTACT_PHONE.setParams(numberField.getID(), res));
            setupWidget(currentID);
            MainPanel.this.repaint();
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            if (JOptionPane.showConfirmDialog(null, "Do you really want to delete " + numberField.getText() + "?", "Confirm", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
              return;
            HttpUtils.sendRequest(HttpUtils.Requests.REMOVE_PHONE.setParams(numberField.getID()));
            setupWidget(currentID);
          }
        }

      });
      numberField.setText(numbers.getJSONObject(i).getString("phone"));
    }
    JLabel addNumber = new JLabel("");
    addNumber.setAlignmentX(Component.CENTER_ALIGNMENT);
    addNumber.setIcon(ResourceLoader.getResized("add", 16, 16));
    addNumber.addMouseListener(addNumberMouseAdapter);
    contactattributes.add(Box.createRigidArea(new Dimension(0, 10)));
    contactattributes.add(addNumber);

    contactattributes.add(Box.createRigidArea(new Dimension(0, 20)));
    contactattributes.add(emailField);
    contactattributes.add(Box.createRigidArea(new Dimension(0, 10)));
    contactattributes.add(companyField);
    contactattributes.add(Box.createRigidArea(new Dimension(0, 10)));
    contactattributes.add(birthField);

    // Counts at least one number row, so the column height is 620 with no numbers and grows by 20
    // per number: 3 numbers give 660.
    if (i == 0)
      i = 1;
    contactattributes.setSize(contactattributes.getWidth(), 600 + i * 20);
    contactattributes.setOpaque(false);
    // Ends with the divider at 250, the position openWidget and closeWidget read as open.
    contactpanel.setDividerLocation(250);
    this.repaint();
  }
}
