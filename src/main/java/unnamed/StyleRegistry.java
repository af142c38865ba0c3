/*
 * Builds and holds the application's fixed set of visual styles and shared UI references. Class
 * initialization first creates the shared drawables and styleMap declared above the static block,
 * then runs initStyles, which constructs every Style and registers it in styleMap under a
 * lowercase key, and only then creates the OK and back commands. styleFor resolves the Style for a
 * form item by trying keys from most to least specific, built from the owner, parent and item
 * names, and caches the result in the same map. loadImage can cache loaded images, and clearAll
 * empties that cache and calls fireChange on every value in styleMap.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class StyleRegistry
  {

    /**
     * Maps a resource path to its loaded Image; stays null until loadImage is first called with
     * cache set, and clearAll empties it without dropping the table.
     */
    protected static Hashtable imageCache;
    /**
     * Shared final drawables are built by field initializers that run before the static block, so
     * initStyles can already pass them to Style constructors; logoSkin backs both the logoform and
     * tabbedform styles.
     */
    public static final Background logoSkin = new unnamed.ImageBox( 0xFFFFFF, "/logo.png", 40, 0, 0);
    /**
     * GradientBar backgrounds built from four colours each and shared across styles: redScheme
     * backs info, activetab and menuitemfocused, and darkScheme backs inactivetab, menubar, title
     * and tabbar, so one instance serves many items.
     */
    public static final Background lightScheme = new unnamed.GradientBar( 0xFFFBE8,  0xFFD048, 0xFFD048, 0xFFE194, 0, 0, 0, false);
    public static final Background redScheme = new unnamed.GradientBar( 0xFFC096,  0xFF6600, 0xFF6600, 0xFFC096, 0, 0, 0, false);
    public static final Background darkScheme = new unnamed.GradientBar( 0xE4EBF6,  0xD9E7F9, 0xCADEF7, 0xE4EFFD, 0, 0, 0, false);
    /**
     * Named null placeholders for a style with no Background or no BorderPainter; defaultStyle uses
     * both.
     */
    public static final Background noSkin = null;
    public static final BorderPainter noBorder = null;
    /**
     * Each Style field below is null until initStyles assigns it during class initialization;
     * after that each field holds the same instance that styleMap stores under its key.
     */
    public static Style notificationAlert;
    public static Style inactiveTab;
    public static Style browserTextItalic;
    public static Style menuBar;
    public static Style logoForm;
    public static Style info;
    public static Style leftCommand;
    public static Style browserOptionItem;
    public static Style logoOne;
    public static Style screenInfo;
    public static Style colSpan2;
    public static Style activeTab;
    public static Style newMessageTicker;
    public static Style browserText;
    public static Style menu;
    public static Style browserChoiceGroupExclusive;
    public static Style smallFont;
    public static Style settingLabelSignup;
    public static Style settingListBuddy;
    public static Style browserRadio;
    public static Style defaultStyle;
    public static Style browserTextCode;
    public static Style browserChoiceGroupMultiple;
    public static Style browserTextBoldItalic;
    public static Style updateNotify;
    public static Style browserTextBold;
    public static Style settingsChoice;
    public static Style browserOption;
    public static Style title;
    public static Style makeFriendConfigForm;
    public static Style browser;
    public static Style settingChoiceOption;
    public static Style rssDescriptionAlert;
    public static Style helpText;
    public static Style tabBar;
    public static Style rightCommand;
    public static Style registerLabel;
    public static Style buddyList;
    public static Style statusMsg;
    public static Style settingLabel;
    public static Style browserCheckbox;
    public static Style label;
    public static Style alertText;
    public static Style menuItemFocused;
    public static Style browserLinkFocused;
    public static Style textFieldComboFocused;
    public static Style textFieldComboChoicesContainer;
    public static Style registerTextInputFocused;
    public static Style chatMessageListFocused;
    public static Style settingsItemFocused;
    public static Style solidTitle;
    public static Style labelFocused;
    public static Style textFieldComboChoiceFocused;
    public static Style settingsItemFocusedListBuddy;
    public static Style browserInputFocused;
    public static Style browserChoiceGroupPopupFocused;
    public static Style textFieldComboChoice;
    public static Style browserChoiceGroupPopup;
    public static Style menuItem;
    public static Style registerTextInput;
    public static Style settingItemListBuddy;
    public static Style chatMessageList;
    public static Style browserInput;
    public static Style browserLink;
    public static Style textFieldCombo;
    public static Style settingItemOption;
    public static Style tabbedForm;
    public static Style settingsItem;
    public static Style focusedForm;
    /**
     * Lookup table from lowercase style key to Style. Its initial capacity equals the number of
     * distinct keys initStyles registers, and styleFor later adds entries under composite keys
     * such as owner>item, so it keeps growing at run time. It is declared above the static block
     * because initStyles writes to it and it must already exist then.
     */
    final static Hashtable styleMap = new Hashtable( 69 );
    /**
     * StyleRegistry only holds focusedScreen, midlet and animationThread for other classes to
     * share; none of its own methods reads them.
     */
    public static CommandScreen focusedScreen;
    /**
     * Shared screen controller; ConnectingScreen.handleCommand calls its setCurrentScreen on
     * cancel, so it must be assigned before that screen can be dismissed.
     */
    public static DisplayCanvas canvas;
    public static MIDlet midlet;
    public static AnimationThread animationThread;
    /**
     * Blank finals assigned in the static block, so they are created only after initStyles has
     * finished.
     */
    public static final CommandItem okCommand;
    public static final CommandItem backCommand;

    /**
     * Order matters here: initStyles needs styleMap and the shared drawables, which the
     * initializers above have already built, and the two blank-final commands must each be
     * assigned exactly once in this block, as the language requires.
     */
    static
      {
        initStyles();
        okCommand = new CommandItem( "OK", CommandItem.OK, 2 );
        backCommand = new CommandItem( "Trở lại", CommandItem.CANCEL, 3 );
      }

    // do not instantiate
    private StyleRegistry()
      {
      }

    /**
     * Creates every Style, then registers each in styleMap. A Style whose values include another
     * Style, such as menuitem holding menuitemfocused, must be constructed after that one, because
     * until then the field is null and the null would be stored; that is why the focused and
     * container styles are built before the styles that refer to them.
     */
    private final static void initStyles() {
     // Has no Background, no BorderPainter and no attributes; styleFor returns it whenever no key
     // matches, and it is also registered under default.
     defaultStyle = new Style("default", 0x0, noSkin, noBorder, new short[] {  }, new Object[] {  } );
     // After the name come an int, a Background, a BorderPainter and two parallel arrays: each short
     // key pairs with the Object at the same index, so when editing an attribute both arrays must
     // stay the same length and in the same order.
     notificationAlert = new Style("notificationalert", 5171, new unnamed.Border( 0xFFFF00, 8, 8, 0x6262D4, 2), null, new short[] { Style.PADDING, 116, Style.FONT_SIZE }, new Object[] { new Dimension( 3, false), Style.TRUE, new Integer( 8 )} );
     inactiveTab = new Style("inactivetab", 0, darkScheme, new unnamed.CornerBorder( 0x808080, 1, 2), new short[] { Style.FONT_COLOR, Style.FONT_SIZE, Style.PADDING_LEFT, Style.PADDING_RIGHT, Style.MARGIN_TOP }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ),  new Dimension( 9, false),  new Dimension( 9, false),  new Dimension( 1, false)} );
     browserTextItalic = new Style("browsertextitalic", 0, null, null, new short[] { 209, Style.FONT_STYLE }, new Object[] { Style.FALSE, new Integer( 2 )} );
     menuBar = new Style("menubar", 0, darkScheme, null, new short[] { Style.MARGIN_BOTTOM, Style.MARGIN_LEFT, Style.MARGIN_RIGHT, Style.MARGIN_TOP, Style.PADDING, Style.FONT_SIZE }, new Object[] { new Dimension( 0, false), new Dimension( 2, false), new Dimension( 2, false), new Dimension( 0, false), new Dimension( 0, false),  new Integer( 8 )} );
     logoForm = new Style("logoform", 0, logoSkin, null, new short[] { Style.PADDING }, new Object[] { new Dimension( 4, false)} );
     info = new Style("info", 2, redScheme, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 )} );
     leftCommand = new Style("leftcommand", 0, null, null, new short[] { Style.PADDING_HORIZONTAL, Style.PADDING_BOTTOM, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 4, false), new Dimension( 0, false), new ColorFill( 0x0, false),  new Integer( 8 )} );
     browserOptionItem = new Style("browseroptionitem", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     logoOne = new Style("logo1", 19, null, null, new short[] { Style.MARGIN_TOP }, new Object[] { new Dimension( 20, false)} );
     screenInfo = new Style("screeninfo", 0, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 )} );
     colSpan2 = new Style("colspan2", 0, null, null, new short[] { 106, Style.FONT_SIZE }, new Object[] { new Integer( 2 ),  new Integer( 8 )} );
     activeTab = new Style("activetab", 0, redScheme, new unnamed.CornerBorder( 0x808080, 1, 2), new short[] { Style.PADDING_LEFT, Style.PADDING_RIGHT, Style.MARGIN_TOP, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 9, false), new Dimension( 9, false), new Dimension( 1, false), new ColorFill( 0xFFFFFF, false),  new Integer( 8 )} );
     newMessageTicker = new Style("newmessageticker", 48, null, null, new short[] { 35, Style.PADDING_HORIZONTAL, 6, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Integer( 3 ),  new Dimension( 5, false), "/sending.png",  new ColorFill( 0x0, false),  new Integer( 8 )} );
     browserText = new Style("browsertext", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     // Unlike most styles, menu builds its own BackgroundPaint and DiagonalBorder rather than
     // sharing a scheme, so changing them affects only this style.
     menu = new Style("menu", 0, new BackgroundPaint( new ColorFill( 0xDDEEFF, false ) ), new unnamed.DiagonalBorder( 0xFF000000, 0x10000000, 4, 1, 1), new short[] { Style.MARGIN_BOTTOM, Style.MARGIN_LEFT, Style.MARGIN_RIGHT, 58, Style.PADDING, Style.FONT_SIZE }, new Object[] { new Dimension( -4, false), new Dimension( -4, false), new Dimension( 4, false), new Dimension( 100, false), new Dimension( 0, false),  new Integer( 8 )} );
     browserChoiceGroupExclusive = new Style("browserchoicegroupexclusive", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     smallFont = new Style("smallfont", 0, null, null, new short[] { Style.FONT_SIZE }, new Object[] { new Integer( 8 )} );
     settingLabelSignup = new Style("settinglabelsignup", 0, null, null, new short[] { Style.FONT_STYLE, Style.FONT_SIZE }, new Object[] { new Integer( 2 ),  new Integer( 8 )} );
     settingListBuddy = new Style("settinglistbuddy", 1, null, null, new short[] { Style.PADDING_BOTTOM, Style.PADDING, 227, Style.FONT_SIZE }, new Object[] { new Dimension( 5, false), new Dimension( 2, false), new Dimension( 30, false),  new Integer( 8 )} );
     browserRadio = new Style("browserradio", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     browserTextCode = new Style("browsertextcode", 0, null, null, new short[] { 209, Style.FONT_FACE }, new Object[] { Style.FALSE, new Integer( 32 )} );
     browserChoiceGroupMultiple = new Style("browserchoicegroupmultiple", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     browserTextBoldItalic = new Style("browsertextbolditalic", 0, null, null, new short[] { 209, Style.FONT_STYLE }, new Object[] { Style.FALSE,  new Integer( 3 )} );
     updateNotify = new Style("updatenotify", 0, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new ColorFill( 0xFF0000, false),  new Integer( 8 )} );
     browserTextBold = new Style("browsertextbold", 0, null, null, new short[] { 209, Style.FONT_STYLE, Style.FONT_COLOR }, new Object[] { Style.FALSE,  new Integer( 1 ), new ColorFill( 0x0, false)} );
     settingsChoice = new Style("settingschoice", 2049, null, null, new short[] { Style.PADDING_BOTTOM, Style.PADDING, 227, Style.FONT_SIZE }, new Object[] { new Dimension( 5, false), new Dimension( 2, false), new Dimension( 30, false),  new Integer( 8 )} );
     browserOption = new Style("browseroption", 2049, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     title = new Style("title", 2051, darkScheme, null, new short[] { Style.PADDING_BOTTOM, Style.PADDING_TOP, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 3, false), new Dimension( 3, false), new ColorFill( 0x6262D4, false),  new Integer( 8 )} );
     makeFriendConfigForm = new Style("makefriendconfigform", 0, null, null, new short[] { Style.PADDING_HORIZONTAL, Style.PADDING, Style.FONT_SIZE, 4 }, new Object[] { new Dimension( 6, false), new Dimension( 3, false),  new Integer( 8 ),  new Integer( 2 )} );
     browser = new Style("browser", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     settingChoiceOption = new Style("settingchoiceoption", 2049, null, null, new short[] { Style.PADDING_BOTTOM, Style.PADDING, 227, Style.FONT_SIZE }, new Object[] { new Dimension( 5, false), new Dimension( 2, false), new Dimension( 30, false),  new Integer( 8 )} );
     rssDescriptionAlert = new Style("rssdescriptionalert", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     helpText = new Style("helptext", 0, null, null, new short[] { Style.MARGIN_TOP, Style.FONT_SIZE }, new Object[] { new Dimension( 6, false),  new Integer( 8 )} );
     tabBar = new Style("tabbar", 2096, darkScheme, null, new short[] { Style.MARGIN_LEFT, 155, 158, 156, Style.FONT_SIZE }, new Object[] { new Dimension( 16, false), "/left.png", Style.TRUE, "/right.png",  new Integer( 8 )} );
     rightCommand = new Style("rightcommand", 2, null, null, new short[] { Style.PADDING_HORIZONTAL, Style.PADDING_BOTTOM, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 4, false), new Dimension( 0, false), new ColorFill( 0x0, false),  new Integer( 8 )} );
     registerLabel = new Style("registerlabel", 0, null, null, new short[] { Style.MARGIN_LEFT, Style.MARGIN_TOP, Style.FONT_SIZE }, new Object[] { new Dimension( 5, false), new Dimension( 8, false),  new Integer( 8 )} );
     buddyList = new Style("buddylist", 2064, null, null, new short[] { 255, 254, Style.FONT_SIZE }, new Object[] { "/arrowRight.png", "/arrowUp.png",  new Integer( 8 )} );
     statusMsg = new Style("statusmsg", 0, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new ColorFill( 0x808080, false),  new Integer( 8 )} );
     settingLabel = new Style("settinglabel", 0, new unnamed.Border( 0xDBDBDB, 8, 8, 0xDBDBDB, 1), null, new short[] { Style.FONT_SIZE }, new Object[] { new Integer( 8 )} );
     browserCheckbox = new Style("browsercheckbox", 0, null, null, new short[] { 209 }, new Object[] { Style.FALSE} );
     label = new Style("label", 1, null, null, new short[] { Style.PADDING, Style.FONT_SIZE }, new Object[] { new Dimension( 2, false),  new Integer( 8 )} );

     alertText = new Style("alerttext", 0, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new ColorFill( 0xFFFFFF, false),  new Integer( 8 )} );
     // Focused variants come first in this section because the plain styles built after them store
     // them as attribute values; menuitem below, for example, carries menuItemFocused as its last
     // value.
     menuItemFocused = new Style("menuitemfocused", 2049, redScheme, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, Style.PADDING_LEFT, Style.PADDING, Style.PADDING_RIGHT, 146 }, new Object[] { new ColorFill( 0xFFFFFF, false),  new Integer( 8 ),  new Dimension( 9, false),  new Dimension( 2, false),  new Dimension( 9, false), "/arrowRight.png"} );
     browserLinkFocused = new Style("browserlinkfoc", 0, null, null, new short[] { 209, Style.PADDING_BOTTOM, Style.PADDING_RIGHT, Style.FONT_STYLE, Style.FONT_COLOR }, new Object[] { Style.FALSE,  new Dimension( 1, false),  new Dimension( 1, false),  new Integer( 1 ),  new ColorFill( 0xFF0000, false)} );
     textFieldComboFocused = new Style("textfieldcombofocused", 2049, new unnamed.Border( 0xFFFFFF, 8, 8, 0xFF0000, 1), null, new short[] { Style.PADDING_LEFT, Style.PADDING, Style.FONT_SIZE }, new Object[] { new Dimension( 3, false), new Dimension( 2, false),  new Integer( 8 )} );
     textFieldComboChoicesContainer = new Style("textfieldcombochoicescontainer", 2049, new unnamed.BorderedPanel( new ColorFill( 0xD2FFFFFF, false), new ColorFill( 0xFF0000, false), 1), null, new short[] { Style.PADDING, Style.FONT_SIZE }, new Object[] { new Dimension( 2, false), new Integer( 8 )} );
     registerTextInputFocused = new Style("registertextinputfocused", 2049, new unnamed.BorderedPanel( new ColorFill( 0xFFFFFF, false), new ColorFill( 0xFF6600, false), 1), null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, 32712, Style.PADDING, 30, 29, 144, 58 }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ),  new Dimension( 1, false),  new Dimension( 2, false), new ColorFill( 0x0, false), Style.TRUE,  new Dimension( 20, false),  new Dimension( 90, false)} );
     chatMessageListFocused = new Style("chatmessagelistfocused", 2067, null, null, new short[] { Style.FONT_SIZE }, new Object[] { new Integer( 8 )} );
     settingsItemFocused = new Style("settingsitemfocused", 2049, null, new unnamed.Highlight( 0xFF0000, 1), new short[] { Style.PADDING_HORIZONTAL, Style.PADDING, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 5, false), new Dimension( 2, false), new ColorFill( 0x0, false),  new Integer( 8 )} );
     solidTitle = new Style("solidtitle", 2051, new unnamed.BackgroundPaint( new ColorFill( 0xFFFFFF, false)), null, new short[] { Style.PADDING_BOTTOM, Style.PADDING_TOP, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 3, false), new Dimension( 3, false), new ColorFill( 0x6262D4, false),  new Integer( 8 )} );
     labelFocused = new Style("labelfocused", 1, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, Style.PADDING }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ),  new Dimension( 2, false)} );
     textFieldComboChoiceFocused = new Style("textfieldcombochoicefocused", 2049, null, null, new short[] { Style.PADDING, Style.FONT_STYLE, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 2, false), new Integer( 0 ),  new ColorFill( 0xFF0000, false),  new Integer( 8 )} );
     settingsItemFocusedListBuddy = new Style("settingsitemfocusedlistbuddy", 1, null, new unnamed.Highlight( 0xFF0000, 1), new short[] { Style.PADDING, Style.FONT_COLOR, Style.FONT_SIZE }, new Object[] { new Dimension( 2, false), new ColorFill( 0x0, false),  new Integer( 8 )} );
     browserInputFocused = new Style("browserinputfoc", 2049, null, new unnamed.Cursor( 0x142850, 2, 10, 10), new short[] { Style.PADDING, 209 }, new Object[] { new Dimension( 1, false), Style.FALSE} );
     browserChoiceGroupPopupFocused = new Style("browserchoicegrouppopupfocused", 0, new unnamed.BackgroundPaint( new ColorFill( 0xC0C0C0, false)), null, new short[] { 209 }, new Object[] { Style.FALSE} );
     // Stores textFieldComboChoiceFocused, built just above; moving this line above that one would
     // store null in the values array.
     textFieldComboChoice = new Style("textfieldcombochoice", 2049, null, null, new short[] { Style.PADDING, Style.FONT_STYLE, Style.FONT_COLOR, Style.FONT_SIZE, 1 }, new Object[] { new Dimension( 2, false), new Integer( 0 ),  new ColorFill( 0x808080, false),  new Integer( 8 ), textFieldComboChoiceFocused} );
     browserChoiceGroupPopup = new Style("browserchoicegrouppopup", 0, new unnamed.BackgroundPaint( new ColorFill( 0xFFFFFF, false)), null, new short[] { 209, 1 }, new Object[] { Style.FALSE, browserChoiceGroupPopupFocused} );
     menuItem = new Style("menuitem", 1, null, null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, Style.PADDING_LEFT, Style.PADDING, Style.PADDING_RIGHT, 146, 1 }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ),  new Dimension( 10, false), new Dimension( 3, false),  new Dimension( 10, false), "/arrowRight.png", menuItemFocused} );
     registerTextInput = new Style("registertextinput", 2049, new unnamed.BorderedPanel( new ColorFill( 0xFFFFFF, false), new ColorFill( 0, false), 1), null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, 32712, Style.PADDING, 30, 29, 144, 58, 1 }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ),  new Dimension( 1, false),  new Dimension( 2, false), new ColorFill( 0x0, false), Style.TRUE,  new Dimension( 20, false),  new Dimension( 90, false), registerTextInputFocused} );
     settingItemListBuddy = new Style("settingitemlistbuddy", 1, null, null, new short[] { 11, 12, Style.PADDING, Style.FONT_COLOR, Style.FONT_SIZE, 1 }, new Object[] { "/selected.png", "none",  new Dimension( 2, false), new ColorFill( 0x0, false),  new Integer( 8 ), settingsItemFocusedListBuddy} );
     chatMessageList = new Style("chatmessagelist", 2067, null, null, new short[] { 1, Style.FONT_SIZE }, new Object[] { chatMessageListFocused,  new Integer( 8 )} );
     browserInput = new Style("browserinput", 2049, null, new unnamed.Cursor( 0x1E5556, 1, 10, 10), new short[] { 209, Style.PADDING, 1 }, new Object[] { Style.FALSE,  new Dimension( 2, false), browserInputFocused} );
     browserLink = new Style("browserlink", 0, null, null, new short[] { 209, Style.PADDING_BOTTOM, Style.PADDING_RIGHT, Style.FONT_STYLE, Style.FONT_COLOR, 1 }, new Object[] { Style.FALSE,  new Dimension( 1, false),  new Dimension( 1, false),  new Integer( 1 ),  new ColorFill( 0x0000FF, false), browserLinkFocused} );
     // Refers to three earlier styles at once, the focused look, the choices container and the
     // choice style, so all three must already exist when this line runs.
     textFieldCombo = new Style("textfieldcombo", 2049, new unnamed.Border( 0xFFFFFF, 8, 8, 0, 1), null, new short[] { 150, Style.PADDING_VERTICAL, Style.PADDING_LEFT, Style.PADDING, 132, 1, 142, 143, Style.FONT_SIZE }, new Object[] { Style.FALSE,  new Dimension( 1, false), new Dimension( 3, false), new Dimension( 2, false), Style.TRUE, textFieldComboFocused, textFieldComboChoicesContainer, textFieldComboChoice,  new Integer( 8 )} );
     settingItemOption = new Style("settingitemoption", 2049, null, null, new short[] { 11, 12, Style.PADDING_HORIZONTAL, Style.PADDING, Style.FONT_COLOR, Style.FONT_SIZE, 1 }, new Object[] { "/selected.png", "none",  new Dimension( 5, false), new Dimension( 3, false), new ColorFill( 0x0, false),  new Integer( 8 ), settingsItemFocused} );
     // Stores solidTitle as a value, which is why solidtitle is built earlier in this method.
     tabbedForm = new Style("tabbedform", 17, logoSkin, null, new short[] { Style.PADDING, 102, 103, 2, Style.FONT_SIZE }, new Object[] { new Dimension( 4, false),  "/arrowUp.png", "/arrowDown.png", solidTitle,  new Integer( 8 )} );
     settingsItem = new Style("settingsitem", 2049, null, null, new short[] { 11, 12, Style.PADDING_HORIZONTAL, Style.PADDING, Style.FONT_COLOR, Style.FONT_SIZE, 1 }, new Object[] { "/selected.png", "none",  new Dimension( 5, false), new Dimension( 3, false), new ColorFill( 0x0, false),  new Integer( 8 ), settingsItemFocused} );
     // The field is focusedForm but the registered key is focused; lookups go by the key string,
     // never by the field name.
     focusedForm = new Style("focused", 2049, new unnamed.BorderedPanel( new ColorFill( 0xFFFFFF, false), new ColorFill( 0xFF6600, false), 1), null, new short[] { Style.FONT_COLOR, Style.FONT_SIZE, 3 }, new Object[] { new ColorFill( 0x0, false),  new Integer( 8 ), labelFocused} );
     // Each key repeats the first constructor argument of its Style. styleFor and the
     // CommandScreen lookup find styles only through these keys, so a style left out here can
     // still be read through its field but never by name.
     styleMap.put("notificationalert", StyleRegistry.notificationAlert );
 styleMap.put("inactivetab", StyleRegistry.inactiveTab );
 styleMap.put("browsertextitalic", StyleRegistry.browserTextItalic );
 styleMap.put("menubar", StyleRegistry.menuBar );
 styleMap.put("logoform", StyleRegistry.logoForm );
 styleMap.put("info", StyleRegistry.info );
 styleMap.put("leftcommand", StyleRegistry.leftCommand );
 styleMap.put("browseroptionitem", StyleRegistry.browserOptionItem );
 styleMap.put("logo1", StyleRegistry.logoOne );
 styleMap.put("screeninfo", StyleRegistry.screenInfo );
 styleMap.put("colspan2", StyleRegistry.colSpan2 );
 styleMap.put("activetab", StyleRegistry.activeTab );
 styleMap.put("newmessageticker", StyleRegistry.newMessageTicker );
 styleMap.put("browsertext", StyleRegistry.browserText );
 styleMap.put("menu", StyleRegistry.menu );
 styleMap.put("browserchoicegroupexclusive", StyleRegistry.browserChoiceGroupExclusive );
 styleMap.put("smallfont", StyleRegistry.smallFont );
 styleMap.put("settinglabelsignup", StyleRegistry.settingLabelSignup );
 styleMap.put("settinglistbuddy", StyleRegistry.settingListBuddy );
 styleMap.put("browserradio", StyleRegistry.browserRadio );
 styleMap.put("default", StyleRegistry.defaultStyle );
 styleMap.put("browsertextcode", StyleRegistry.browserTextCode );
 styleMap.put("browserchoicegroupmultiple", StyleRegistry.browserChoiceGroupMultiple );
 styleMap.put("browsertextbolditalic", StyleRegistry.browserTextBoldItalic );
 styleMap.put("updatenotify", StyleRegistry.updateNotify );
 styleMap.put("browsertextbold", StyleRegistry.browserTextBold );
 styleMap.put("settingschoice", StyleRegistry.settingsChoice );
 styleMap.put("browseroption", StyleRegistry.browserOption );
 styleMap.put("title", StyleRegistry.title );
 styleMap.put("makefriendconfigform", StyleRegistry.makeFriendConfigForm );
 styleMap.put("browser", StyleRegistry.browser );
 styleMap.put("settingchoiceoption", StyleRegistry.settingChoiceOption );
 styleMap.put("rssdescriptionalert", StyleRegistry.rssDescriptionAlert );
 styleMap.put("helptext", StyleRegistry.helpText );
 styleMap.put("tabbar", StyleRegistry.tabBar );
 styleMap.put("rightcommand", StyleRegistry.rightCommand );
 styleMap.put("registerlabel", StyleRegistry.registerLabel );
 styleMap.put("buddylist", StyleRegistry.buddyList );
 styleMap.put("statusmsg", StyleRegistry.statusMsg );
 styleMap.put("settinglabel", StyleRegistry.settingLabel );
 styleMap.put("browsercheckbox", StyleRegistry.browserCheckbox );
 styleMap.put("label", StyleRegistry.label );
 styleMap.put("alerttext", StyleRegistry.alertText );
 styleMap.put("menuitemfocused", StyleRegistry.menuItemFocused );
 styleMap.put("browserlinkfoc", StyleRegistry.browserLinkFocused );
 styleMap.put("textfieldcombofocused", StyleRegistry.textFieldComboFocused );
 styleMap.put("textfieldcombochoicescontainer", StyleRegistry.textFieldComboChoicesContainer );
 styleMap.put("registertextinputfocused", StyleRegistry.registerTextInputFocused );
 styleMap.put("chatmessagelistfocused", StyleRegistry.chatMessageListFocused );
 styleMap.put("settingsitemfocused", StyleRegistry.settingsItemFocused );
 styleMap.put("solidtitle", StyleRegistry.solidTitle );
 styleMap.put("labelfocused", StyleRegistry.labelFocused );
 styleMap.put("textfieldcombochoicefocused", StyleRegistry.textFieldComboChoiceFocused );
 styleMap.put("settingsitemfocusedlistbuddy", StyleRegistry.settingsItemFocusedListBuddy );
 styleMap.put("browserinputfoc", StyleRegistry.browserInputFocused );
 styleMap.put("browserchoicegrouppopupfocused", StyleRegistry.browserChoiceGroupPopupFocused );
 styleMap.put("textfieldcombochoice", StyleRegistry.textFieldComboChoice );
 styleMap.put("browserchoicegrouppopup", StyleRegistry.browserChoiceGroupPopup );
 styleMap.put("menuitem", StyleRegistry.menuItem );
 styleMap.put("registertextinput", StyleRegistry.registerTextInput );
 styleMap.put("settingitemlistbuddy", StyleRegistry.settingItemListBuddy );
 styleMap.put("chatmessagelist", StyleRegistry.chatMessageList );
 styleMap.put("browserinput", StyleRegistry.browserInput );
 styleMap.put("browserlink", StyleRegistry.browserLink );
 styleMap.put("textfieldcombo", StyleRegistry.textFieldCombo );
 styleMap.put("settingitemoption", StyleRegistry.settingItemOption );

 styleMap.put("tabbedform", StyleRegistry.tabbedForm );
 styleMap.put("settingsitem", StyleRegistry.settingsItem );
 styleMap.put("focused", StyleRegistry.focusedForm );
     // Both keys were already registered above; Hashtable.put replaces the entry with the same
     // object, so the map is unchanged.
     styleMap.put("tabbedform", StyleRegistry.tabbedForm );
 styleMap.put("alerttext", StyleRegistry.alertText );
    }
    /**
     * Loads an image resource, returning the cached copy whenever one exists, even if cache is
     * false; cache only decides whether a fresh load is stored. The value passed as obj is never
     * used, since obj is overwritten as a scratch variable, so callers can pass null.
     * Image.createImage throws IOException for a missing resource, which propagates and leaves the
     * cache unchanged.
     */
    public static Image loadImage(java.lang.String resourceName, Object obj, boolean cache) throws IOException
      {
        if ( imageCache != null )
          if ( (obj = imageCache.get( resourceName )) != null )
            return (Image) obj;
        // Only clears the local scratch reference; the caller's argument is unaffected.
        obj = null;
        Image image = Image.createImage( resourceName );
        if (cache)
          {
            // The table is created lazily, so loads with cache false never allocate it.
            if (imageCache == null)
              imageCache = new Hashtable();
            imageCache.put( resourceName, image );
          }
        return image;
      }

    /**
     * Resolves the style for a form item through composite keys. For a top-level item with owner
     * settings and name label it tries settings>label, then settings label, then label, then
     * defaultStyle, and stores the result under settings>label, so the next call returns at the
     * first lookup. formItem.name should not be null: when no composite key matches, it is passed
     * to Hashtable.get, which throws NullPointerException on a null key.
     */
    public static Style styleFor( Item formItem )
      {
        // An item without an owner skips all lookups and caching and always gets defaultStyle.
        if ( formItem.owner == null )
          return defaultStyle;

        String key = null;
        final String itemName = formItem.name;
        final String ownerName = formItem.owner.name;
        Style style = null;
        StringBuffer fullKey = new StringBuffer();
        fullKey.append( ownerName );
        // Only items with no parent, or with a parent that itself has no parent, get a composite
        // key; deeper items leave key null, fall straight to the lookup by name and are never
        // cached.
        if ( formItem.container == null )
          {
            fullKey.append( '>' ).append( itemName );
            key = fullKey.toString();
            Style cachedStyle = (Style) styleMap.get( key );
            if ( cachedStyle != null )
              return cachedStyle;
            style = (Style) styleMap.get( ownerName + " " + itemName );
          }
        else if ( formItem.container.container == null )
          {
            // An unnamed parent is identified by its type name instead, so items inside unnamed
            // containers still get a composite key.
            String parentName = formItem.container.name;
            if( parentName == null )
              parentName = formItem.container.getTypeName();
            // Example: owner chat, parent list and item msg give the key chat>list>msg.
            fullKey.append( '>' ).append( parentName ).append( '>' ).append( itemName );
                                key = fullKey.toString();
                                Style cachedStyle = (Style) styleMap.get( key );
                                if ( cachedStyle != null )
                                  return cachedStyle;
            // If the full key misses, the fallbacks are owner name, owner*name, parent>name and
            // parent name, each tried only when the previous one returned null; in the example
            // these are chat msg, chat*msg, list>msg and list msg.
            style = (Style) styleMap.get( ownerName + " " + itemName );
            if ( style == null )
              {
                style = (Style) styleMap.get(ownerName + "*" + itemName);
                if ( style == null )
                  {

                    style = (Style) styleMap.get( parentName + ">" + itemName );
                    if ( style == null )
                      {

                        style = (Style) styleMap.get(parentName + " " + itemName);
                      }
                  }
              }
          }
        // Reached when every composite lookup failed or none was attempted; the plain item name is
        // the last key before defaultStyle, so a style registered as label applies to every label
        // not matched more specifically.
        if ( style == null )
          {
            style = (Style) styleMap.get( itemName );
            if ( style == null )
              style = defaultStyle;
          }
        // remember the resolved style under the full key for the next lookup
        if ( (key != null) && (style != null) )
          styleMap.put( key, style );
        return style;
      }
   /**
    * Screens are looked up only by their own name, with defaultStyle as the fallback and no
    * caching; screen.name must be non-null, since Hashtable.get throws NullPointerException for a
    * null key.
    */
   public static Style styleFor( CommandScreen screen ) {

            Style formStyle;
            formStyle = (Style) styleMap.get( screen.name );
            if ( formStyle == null )
                formStyle = defaultStyle;
            return formStyle;
    }

    /**
     * Because styleFor caches resolved styles under extra keys, the same Style can appear several
     * times among the map's values and gets fireChange once per key; with settings>label cached,
     * the label style is notified twice.
     */
    public static void clearAll() {

        // The cache table is kept and only emptied, so later cached loads reuse it.
        if ( imageCache != null )
          imageCache.clear();
        for (Enumeration values = styleMap.elements(); values.hasMoreElements(); )
          ( (Style) values.nextElement() ).fireChange();
  }
  }
