/*
 * Builds the launcher window. On construction it fetches the configured website's home page twice,
 * once to scrape store sale items and once to scrape news articles, then lays out absolutely
 * positioned labels, buttons and HTML panes that render those lists and open site pages in the
 * system browser. The play button swaps the news panel for a hidden download panel and runs
 * FenvezaUpdater.updateIfRequired on a new thread. That panel's two labels and progress bars
 * change through public setters that queue each update on the Swing event dispatch thread, and
 * INSTANCE exposes the window so other classes can reach them.
 */
package gg.fenveza.ui;

import gg.fenveza.FenvezaUpdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class Menu extends JFrame
{
    /**
     * Set in the constructor before init runs, so it points at the newest window even if building
     * the layout later fails.
     */
    public static Menu INSTANCE;

    /**
     * The fenveza.website system property overrides the default; a malformed value throws
     * MalformedURLException during construction, which is one reason the constructor declares
     * IOException.
     */
    private final URL website = new URL(System.getProperty("fenveza.website", "https://game.example"));

    /**
     * Both bars run from 0 to 100, so callers pass percentages.
     */
    private JProgressBar jreProgress;
    private JProgressBar clientProgress;

    private JButton runelitePlay;
    private JLabel runeliteLabel;
    private JButton vanillaPlay;
    private JLabel vanillaLabel;

    /**
     * Shares its position with downloadPanel; clicking play hides this one and shows the other in
     * the same spot.
     */
    private JPanel newsPanel;

    /**
     * Loaded once from the bundled TrueType resource; each label derives its own size from it with
     * deriveFont.
     */
    private final Font assassin;
    /**
     * Static and public, so other code can set its text without holding a Menu; init only
     * positions and styles it, and it starts empty.
     */
    public static final JLabel serverTime = new JLabel("");
    /**
     * Filled by readNews during construction and rendered once by init, so articles added
     * afterwards would not appear.
     */
    private final List<NewsArticle> news = new ArrayList<>();
    /**
     * Filled by readSale during construction and rendered once by init into the store pane.
     */
    private final List<SaleItem> sales = new ArrayList<>();
    private final Color buttonColour = new Color(51, 46, 55); //button colour
    /**
     * Each scroll bar gets its own UI instance because a BasicScrollBarUI keeps a reference to the
     * scroll bar it is installed on.
     */
    private final ScrollBarUI storeScrollBarUI;
    private final ScrollBarUI newsScrollBarUI;

    private JLabel jreDownloadText;
    private JLabel clientDownloadText;

    private JPanel downloadPanel;

    /**
     * Order matters: the font and scroll bar UIs must exist before init uses them, and both
     * scrapes must finish first because init turns the lists into HTML only once. The network
     * reads run on the calling thread, so construction blocks until both fetches end.
     */
    public Menu() throws IOException, FontFormatException
    {
        super("Fenveza Launcher");
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        INSTANCE = this;
        assassin = Font.createFont(Font.TRUETYPE_FONT, Menu.class.getResourceAsStream("data/font/font.ttf"));
        // Hides both arrow buttons, leaving only the thumb, coloured buttonColour.
        newsScrollBarUI = new BasicScrollBarUI() {
            @Override
            protected JButton createDecreaseButton(int orientation)
            {
                JButton button = super.createDecreaseButton(orientation);
                button.setBackground(buttonColour);
                button.setVisible(false);
                return button;
            }

            @Override
            protected JButton createIncreaseButton(int orientation)
            {
                JButton button = super.createIncreaseButton(orientation);
                button.setBackground(buttonColour);
                button.setVisible(false);
                return button;
            }

            @Override
            protected void configureScrollBarColors()
            {
                // Only the thumb colour is set here; the track colour comes from setBackground on
                // the scroll bar in init.
                this.thumbColor = buttonColour;
            }
        };
        storeScrollBarUI = new BasicScrollBarUI() {
            @Override
            protected JButton createDecreaseButton(int orientation)
            {
                JButton button = super.createDecreaseButton(orientation);
                button.setBackground(buttonColour);
                button.setVisible(false);
                return button;
            }

            @Override
            protected JButton createIncreaseButton(int orientation)
            {
                JButton button = super.createIncreaseButton(orientation);
                button.setBackground(buttonColour);
                button.setVisible(false);
                return button;
            }

            @Override
            protected void configureScrollBarColors()
            {
                this.thumbColor = buttonColour;
            }
        };
        readSale();
        readNews();
        init();
    }

    private void readSale()
    {
        try
        {
            URLConnection websiteConnection = website.openConnection();
            websiteConnection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(websiteConnection.getInputStream()));
            int lineIndex = 0;
            // -1 means no item is in progress; any other value is the line number to examine.
            int chosenStoreIndex = -1;
            String itemName = "";
            String imageUrl = "";
            String discount = "";
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.contains("<img id=\"product-img_\" src=\"/assets/images/store/"))
                {
                    // Keeps everything from /assets onward and drops the closing quote and slash,
                    // so src="/assets/images/store/cape.png"/> becomes the website URL followed by
                    // /assets/images/store/cape.png.
                    imageUrl = website + line.substring(line.indexOf("/assets")).replaceAll("\"/>", "");
                    chosenStoreIndex = lineIndex + 1; //+1 as the title is on the line below the image
                }
                if (chosenStoreIndex != -1)
                {
                    // Only the expected line is examined. If it matches none of the three forms
                    // below, the index is left behind lineIndex and never matches again, so that
                    // item is dropped until the next image line restarts the sequence.
                    if (lineIndex == chosenStoreIndex)
                    {
                        if (line.contains("<h2><a href=\"/store/\">"))
                        {
                            // For <h2><a href="/store/">Cape</a></h2> this leaves Cape.
                            itemName = line.substring(line.indexOf("\"/store/\">")).replaceAll("\"/store/\">", "").replaceAll("</a></h2>", "");
                            chosenStoreIndex++;
                        }
                        else if (line.contains("<h3 class=\"sale\">"))
                        {
                            // The discount is kept as text, with only the heading tags removed and
                            // spaces trimmed.
                            discount = line.replaceAll("<h3 class=\"sale\">", "").replaceAll("</h3>", "").trim();
                            chosenStoreIndex += 5; //+5 as the price is five lines below the discount
                        }
                        else if (line.contains("<div>") && line.contains("</div>"))
                        {
                            // A price that is not a plain integer throws NumberFormatException,
                            // which the outer catch prints, ending the scan with the items added
                            // so far kept.
                            int price = Integer.parseInt(line.replaceAll("<div>", "").replaceAll("</div>", "").trim());
                            sales.add(new SaleItem(itemName, price, discount, imageUrl));
                            // Resetting to -1 and clearing the fields stops any later line from
                            // being read as part of this item.
                            chosenStoreIndex = -1;
                            itemName = "";
                            imageUrl = "";
                            discount = "";
                        }
                    }
                }
                lineIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans the same page with the same expected-line approach: a thread title line starts an
     * article, content is read from seven lines later, and each following line is collected until
     * one containing </p> closes the article.
     */
    private void readNews()
    {
        try
        {
            URLConnection websiteConnection = website.openConnection();
            websiteConnection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(websiteConnection.getInputStream()));
            int lineIndex = 0;
            int chosenNewsIndex = -1;
            String chosenTitle = "";
            String chosenLink = "";
            StringBuilder newsBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // A title line must hold a thread link and end exactly in </a></h1>; trailing
                // whitespace after it means no match.
                if (line.contains("<a href=\"/forum/index.php?threads/") && line.endsWith("</a></h1>"))
                {
                    // Cuts at the first "> and strips an eight-space-indented <h1><a href="/
                    // prefix. For <h1><a href="/forum/index.php?threads/123">Update</a></h1> this
                    // gives the website URL, then /forum/index.php?threads/123.
                    String link = website + "/" + line.substring(0, line.indexOf("\">")).replaceAll("        <h1><a href=\"/", "");
                    // The text between threads/ and "> must be digits; a value like 123 parses,
                    // anything else throws NumberFormatException and the outer catch ends the
                    // scan.
                    int threadIndex = Integer.valueOf(line.substring(line.indexOf("threads/"), line.indexOf("\">")).replaceAll("threads/", ""));
                    // Starts at the first /123 and removes /123"> so only the title text up to
                    // </a> remains, here Update.
                    String title = line.substring(line.indexOf("/" + threadIndex), line.indexOf("</a>")).replaceAll("/" + threadIndex + "\">", "");
                    chosenNewsIndex = lineIndex + 7; //+7 as content is 7 lines below title
                    chosenTitle = title;
                    chosenLink = link;
                }
                if (chosenNewsIndex != -1)
                {
                    if (lineIndex == chosenNewsIndex)
                    {
                        // The closing line ends the article; any text on that line itself is not
                        // kept.
                        if (line.contains("</p>"))
                        {
                            news.add(new NewsArticle(chosenLink, chosenTitle, newsBuilder.toString()));
                            chosenNewsIndex = -1;
                            chosenLink = "";
                            chosenTitle = "";
                            newsBuilder = new StringBuilder();
                        }
                        else
                        {
                            // Removes the <p> tag and every hyphen, not only leading list markers.
                            // Non-empty lines are joined with ", ", so - Fixed bank then - New
                            // boss gives Fixed bank, New boss, with a trailing comma and space.
                            String edited = line.replaceAll("<p>", "").replaceAll("-", "").trim();
                            if (!edited.isEmpty())
                                newsBuilder.append(edited).append(", ");
                            // Points at the next line so that every line up to </p> is collected
                            // in turn.
                            chosenNewsIndex = lineIndex + 1;
                        }
                    }
                }
                lineIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole window with fixed pixel positions; any exception is printed, and if it
     * happens before setVisible the window stays hidden.
     */
    private void init()
    {
        try
        {
            setSize(951, 531);
            setResizable(false);
            // Applies only to components created after this call; the scroll bars still use the
            // custom UIs set on them explicitly.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            setIconImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/favicon.png")));
            // Called after setSize so centring on screen uses the final window size.
            setLocationRelativeTo(null);
            HTMLEditorKit kit = new HTMLEditorKit();
            StyleSheet styleSheet = kit.getStyleSheet();
            // HTML editor kits share one default style sheet, so this rule colours links in both
            // panes even though this kit is never installed on one.
            styleSheet.addRule("a {color:#e8e6f4;}");
            // The replacement content pane paints the artwork beneath all child components; images
            // are read from the classpath on each repaint.
            setContentPane(new JPanel()
            {
                @Override
                public void paintComponent(Graphics g)
                {
                    super.paintComponent(g);
                    try
                    {
                        //backgrounds
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/background.png")), 0, 0, null);
                        // Nav bar background behind the forums, play and vote entries.
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/nav-bg.png")), -97, 125, null);

                        //spacers
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/spacer.png")), 120, 128, 3, 30, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/spacer.png")), 300, 128, 3, 30, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/spacer.png")), 460, 128, 3, 30, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/spacer.png")), 620, 128, 3, 30, null);

                        // Sale background and two title strips at x 765, matching the store panel
                        // and the sidebar labels above and below it.
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/sale.png")), 765, 28, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/title.png")), 765, 0, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/title.png")), 765, 473, null);
                        g.drawImage(ImageIO.read(Menu.class.getResourceAsStream("data/images/discord_icon.png")), 20, 40, null);
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            });

            // An invisible click area laid over the icon painted at the same point 20, 40.
            JLabel discord = new JLabel();
            discord.setLocation(20, 40);
            discord.setSize(25, 20);
            discord.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            discord.setToolTipText("Open discord");
            discord.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        // Opens a fixed invite link, independent of the website setting.
                        Desktop.getDesktop().browse(new URL("https://discord.gg/invite-code").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });
            add(discord);

            // Sits at the top left above the painted icon; its text is set elsewhere.
            serverTime.setLocation(15, 10);
            serverTime.setSize(250, 20);
            serverTime.setForeground(Color.decode("#e8e6f4"));
            serverTime.setFont(new Font("Courier", Font.PLAIN, 12));
            add(serverTime);

            JLabel sale = new JLabel("items on sale");
            sale.setLocation(800, 0);
            sale.setSize(150, 35);
            sale.setForeground(Color.decode("#e8e6f4"));
            sale.setFont(assassin.deriveFont(24f));
            add(sale);

            JLabel browse = new JLabel("browse the store");
            browse.setLocation(780, 470);
            browse.setSize(150, 35);
            browse.setForeground(Color.decode("#e8e6f4"));
            browse.setFont(assassin.deriveFont(24f));
            browse.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            browse.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        // Appends the path to the URL text, so a website value ending in a slash
                        // would give a doubled slash here and in the other links.
                        Desktop.getDesktop().browse(new URL(website + "/store").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });
            add(browse);

            // Holds the news scroll pane; occupies the same bounds that downloadPanel later takes
            // over.
            newsPanel = new JPanel();
            newsPanel.setOpaque(false);
            newsPanel.setLayout(new BoxLayout(newsPanel, BoxLayout.Y_AXIS));
            newsPanel.setLocation(60, 175);
            newsPanel.setSize(620, 275);

            JEditorPane newsArea = new JEditorPane();
            newsArea.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
            newsArea.setForeground(Color.decode("#e8e6f4"));
            newsArea.setBorder(BorderFactory.createCompoundBorder(newsArea.getBorder(), BorderFactory.createEmptyBorder(5, 22, 5, 5)));
            newsArea.setOpaque(false);
            newsArea.setEditable(false);
            StringBuilder newsText = new StringBuilder();
            // A heading that links to the forum updates section, followed by one centred block per
            // scraped article.
            newsText.append("<center><p style=\"font-size:30px\"><strong><a href=\"" + website + "/forum/index.php?forums/server-updates.46/\">News</a></strong></p></center><br>");
            news.forEach(n ->
            {
                // Each article header links to its thread, with the collected content below in the
                // light text colour.
                newsText.append("<a href=\"").append(n.getLink()).append("\"><strong><center>");
                newsText.append(n.getHeader()).append("</strong></a>").append("<center><p style=\"color:#e8e6f4\">");
                newsText.append(n.getContents()).append("</p></center><br><br>");
            });
            newsArea.setText(newsText.toString());
            // Only clicks open the browser; hover enter and exit events return early.
            newsArea.addHyperlinkListener(e ->
            {
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                try
                {
                    Desktop.getDesktop().browse(e.getURL().toURI());
                }
                catch (IOException | URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
            });

            JScrollPane newsScroll = new JScrollPane(newsArea);
            // Installs the hidden-arrow UI, then sets the track colour that
            // configureScrollBarColors leaves out.
            newsScroll.getVerticalScrollBar().setUI(newsScrollBarUI);
            newsScroll.getVerticalScrollBar().setBackground(new Color(30, 27, 33));
            // The viewport, pane and editor are all non-opaque so the painted background shows
            // through the text.
            newsScroll.getViewport().setOpaque(false);
            newsScroll.setOpaque(false);
            newsScroll.setBorder(BorderFactory.createCompoundBorder());
            newsScroll.setLocation(60, 175);
            newsScroll.setSize(25, 25);
            // The bar stays visible even when the news fits.
            newsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

            newsPanel.add(newsScroll, BorderLayout.CENTER);
            add(newsPanel);

            JPanel storePanel = new JPanel();
            storePanel.setOpaque(false);
            storePanel.setLayout(new BoxLayout(storePanel, BoxLayout.Y_AXIS));
            storePanel.setLocation(765, 30);
            storePanel.setSize(178, 441);
            // Clicks landing on the panel itself, outside the scroll pane, also open the store.
            storePanel.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        Desktop.getDesktop().browse(new URL(website + "/store").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });

            JEditorPane storeArea = new JEditorPane();
            storeArea.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
            storeArea.setForeground(Color.decode("#e8e6f4"));
            storeArea.setBorder(BorderFactory.createCompoundBorder(storeArea.getBorder(), BorderFactory.createEmptyBorder(10, 5, 5, 5)));
            storeArea.setOpaque(false);
            storeArea.setEditable(false);
            StringBuilder storeText = new StringBuilder();
            // Each sale item becomes a 30 by 30 image, its name, its price followed by Credits,
            // its discount in green, and a rule as separator.
            sales.forEach(s ->
            {
                storeText.append("<center><img src=\"").append(s.getImageLink()).append("\" alt=\"Sale item\" width=\"30\" height=\"30\">");
                storeText.append("&nbsp;<p style=\"color:#e8e6f4\" align=\"center\">").append(s.getItemName());
                storeText.append("<p style=\"color:#e8e6f4\" align=\"center\">").append(s.getPrice()).append(" Credits</p>");
                storeText.append("<p style=\"color:#05f224\" align=\"center\"><b>").append(s.getDiscount()).append("</b></p>");
                storeText.append("<br><hr /><br>");
            });
            storeArea.setText(storeText.toString());

            JScrollPane storeScroll = new JScrollPane(storeArea);
            storeScroll.getVerticalScrollBar().setUI(storeScrollBarUI);
            storeScroll.getVerticalScrollBar().setBackground(new Color(30, 27, 33));
            storeScroll.getViewport().setOpaque(false);
            storeScroll.setOpaque(false);
            storeScroll.setBorder(BorderFactory.createCompoundBorder());
            storeScroll.setLocation(765, 175);
            storeScroll.setSize(25, 25);
            storeScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

            storePanel.add(storeScroll);
            add(storePanel);

            // An invisible click area over the bottom title strip, which also opens the store like
            // the browse label above it.
            JLabel browseButton = new JLabel();
            browseButton.setBounds(765, 473, 178, 27);
            browseButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            browseButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        Desktop.getDesktop().browse(new URL(website + "/store").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }

            });

            // Each nav entry pairs a label that shows the text with a borderless, transparent
            // button that takes clicks and hover; the button's listener greys the label while the
            // pointer is over it.
            JLabel forumsLabel = new JLabel("forums");
            forumsLabel.setBounds(170, 112, 75, 64);
            forumsLabel.setForeground(Color.decode("#e8e6f4"));
            forumsLabel.setFont(assassin.deriveFont(30f));
            forumsLabel.setText("forums");
            forumsLabel.setFocusable(false);
            forumsLabel.setVisible(true);
            JButton forumsButton = new JButton();
            // The button spans from the spacer at 123 across to 300, so clicks anywhere in that
            // nav slot count.
            forumsButton.setBounds(123, 127, 177, 32);
            forumsButton.setBorder(null);
            forumsButton.setOpaque(false);
            forumsButton.setContentAreaFilled(false);
            forumsButton.setBorderPainted(false);
            forumsButton.setFocusable(false);
            forumsButton.setToolTipText("Open forums");
            forumsButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        Desktop.getDesktop().browse(new URL(website + "/forum").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    forumsLabel.setForeground(Color.decode("#74737a"));
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    forumsLabel.setForeground(Color.decode("#e8e6f4"));
                }
            });

            JLabel playLabel = new JLabel("play");
            playLabel.setBounds(360, 112, 50, 64);
            playLabel.setForeground(Color.decode("#e8e6f4"));
            playLabel.setFont(assassin.deriveFont(30f));
            playLabel.setFocusable(false);
            playLabel.setVisible(true);
            JButton playButton = new JButton();
            playButton.setBounds(283, 127, 177, 32);
            playButton.setOpaque(false);
            playButton.setContentAreaFilled(false);
            playButton.setBorderPainted(false);
            playButton.setFocusable(false);
            playButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Swaps the news for the download panel in the same place before the update
                    // starts.
                    newsPanel.setVisible(false);
                    downloadPanel.setVisible(true);
                    // The update runs on a new thread so the event dispatch thread keeps
                    // repainting; progress reaches the window through the invokeLater setters
                    // below.
                    new Thread(() ->
                    {
                        try
                        {
                            FenvezaUpdater.updateIfRequired();
                        }
                        catch (IOException | InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                    }).start();
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    playLabel.setForeground(Color.decode("#74737a"));
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    playLabel.setForeground(Color.decode("#e8e6f4"));
                }
            });

            JLabel voteLabel = new JLabel("vote");
            voteLabel.setBounds(520, 112, 64, 64);
            voteLabel.setForeground(Color.decode("#e8e6f4"));
            voteLabel.setFont(assassin.deriveFont(30f));
            voteLabel.setText("vote");
            voteLabel.setFocusable(false);
            voteLabel.setVisible(true);
            JButton voteButton = new JButton();
            voteButton.setBounds(443, 127, 177, 32);
            voteButton.setBorder(null);
            voteButton.setOpaque(false);
            voteButton.setContentAreaFilled(false);
            voteButton.setBorderPainted(false);
            voteButton.setFocusable(false);
            voteButton.setToolTipText("Open vote");
            voteButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        Desktop.getDesktop().browse(new URL(website + "/vote").toURI());
                    }
                    catch (IOException | URISyntaxException e1)
                    {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    voteLabel.setForeground(Color.decode("#74737a"));
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    voteLabel.setForeground(Color.decode("#e8e6f4"));
                }
            });

            // Text labels are added before their buttons, so they sit first in the pane's order.
            add(forumsLabel);
            add(browseButton);
            add(playLabel);
            add(voteLabel);
            add(forumsButton);
            add(playButton);
            add(voteButton);

            // The content pane drops its layout manager here, before the frame is shown, so every
            // child keeps the bounds given to it explicitly.
            setLayout(null);

            // Placed at the same point as newsPanel and kept hidden until play is clicked.
            downloadPanel = new JPanel();
            downloadPanel.setOpaque(false);
            downloadPanel.setLocation(60, 175);
            downloadPanel.setSize(600, 275);

            // Starts empty; setJreDownloadText supplies the text.
            jreDownloadText = new JLabel("");
            jreDownloadText.setLocation(100, 470);
            jreDownloadText.setSize(150, 35);
            jreDownloadText.setForeground(Color.decode("#e8e6f4"));
            jreDownloadText.setFont(Font.decode(Font.SANS_SERIF).deriveFont(24f));
            downloadPanel.add(jreDownloadText, BorderLayout.NORTH);
            jreProgress = new JProgressBar();
            jreProgress.setMinimum(0);
            jreProgress.setMaximum(100);
            jreProgress.setValue(0);
            // With the string painted, the text given to setJreDownloadProgress replaces the
            // default percentage text.
            jreProgress.setStringPainted(true);
            jreProgress.setBorderPainted(false);
            jreProgress.setForeground(Color.decode("#372b45"));
            jreProgress.setBackground(Color.decode("#dedcdd"));
            // Built once from the starting value of 0; setJreDownloadProgress changes only the
            // string and value, not this tooltip.
            jreProgress.setToolTipText("Download progress: " + jreProgress.getValue() + "%");
            jreProgress.setVisible(true);
            jreProgress.setPreferredSize(new Dimension(600, 30));
            jreProgress.setBounds(135, 350, 500, 30);
            jreProgress.setFocusable(false);
            jreProgress.setVisible(true);
            downloadPanel.add(jreProgress, BorderLayout.CENTER);

            // Same styling as the runtime label, for the client download.
            clientDownloadText = new JLabel("");
            clientDownloadText.setLocation(100, 470);
            clientDownloadText.setSize(150, 35);
            clientDownloadText.setForeground(Color.decode("#e8e6f4"));
            clientDownloadText.setFont(Font.decode(Font.SANS_SERIF).deriveFont(24f));
            downloadPanel.add(clientDownloadText, BorderLayout.NORTH);
            clientProgress = new JProgressBar();
            clientProgress.setMinimum(0);
            clientProgress.setMaximum(100);
            clientProgress.setValue(0);
            clientProgress.setStringPainted(true);
            clientProgress.setBorderPainted(false);
            clientProgress.setForeground(Color.decode("#372b45"));
            clientProgress.setBackground(Color.decode("#dedcdd"));
            clientProgress.setToolTipText("Download progress: " + clientProgress.getValue() + "%");
            clientProgress.setVisible(true);
            clientProgress.setPreferredSize(new Dimension(600, 30));
            clientProgress.setBounds(135, 350, 500, 30);
            clientProgress.setFocusable(false);
            clientProgress.setVisible(true);
            downloadPanel.add(clientProgress, BorderLayout.CENTER);

            // Hidden until the play click shows it.
            downloadPanel.setVisible(false);
            add(downloadPanel);

            // Shown last, once every component and the null layout are in place.
            setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each setter queues its change on the event dispatch thread, so it may be called from the
     * update thread or any other.
     */
    public void setJreDownloadText(String text)
    {
        SwingUtilities.invokeLater(() -> jreDownloadText.setText(text));
    }

    public void setClientDownloadText(String text)
    {
        SwingUtilities.invokeLater(() -> clientDownloadText.setText(text));
    }

    /**
     * The text and value are applied together in one queued task, so the bar never shows a new
     * value with old text.
     */
    public void setJreDownloadProgress(String text, int value)
    {
        SwingUtilities.invokeLater(() ->
        {
            jreProgress.setString(text);
            jreProgress.setValue(value);
        });
    }

    public void setClientDownloadProgress(String text, int value)
    {
        SwingUtilities.invokeLater(() ->
        {
            clientProgress.setString(text);
            clientProgress.setValue(value);
        });
    }

    /**
     * Hides the runtime bar and its label together; the client bar and label are left as they are.
     */
    public void hideJre()
    {
        SwingUtilities.invokeLater(() ->
        {
            jreProgress.setVisible(false);
            jreDownloadText.setVisible(false);
        });
    }

    /**
     * Hides the client bar and its label together, leaving the runtime pair untouched.
     */
    public void hideClient()
    {
        SwingUtilities.invokeLater(() ->
        {
            clientProgress.setVisible(false);
            clientDownloadText.setVisible(false);
        });
    }
}
