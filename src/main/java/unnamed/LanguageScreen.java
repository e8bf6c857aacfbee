/*
 * Shows a language picker built from FontUtil.languages and saves the checked entry when the
 * screen is left. Mode 1 and mode 2 differ in texts, commands and focus action. loadLanguages must
 * run before any list exists, and it calls setCommands at its end. The confirmed flag links the
 * methods: in mode 2 it starts false and onAfterSelect raises it only while the checked language
 * differs from the saved index, while onLeave saves only when it is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.quabedor.Quabedor;

public class LanguageScreen extends Screen {

    /**
     * Starts true, so in mode 1 leaving saves the checked language unless no languages were found.
     */
    private boolean confirmed=true;    //whether leaving the screen saves the selection
    private SelectableList languageList=null;    //selectable list for keeping languages
    /**
     * -1 until the constructor sets it; any value other than 1 or 2 makes every switch below do
     * nothing.
     */
    private int mode=-1;            //this screen mode: 1 or 2

    public LanguageScreen(int mode) {
        this.mode=mode;
        listEnabled=true;
    }

    public void onEvent(ScreenEvent event) {
        
    }

    /**
     * Runs only in mode 2 once a list exists. The left command is shown and saving is armed
     * exactly while the first checked entry differs from the saved index, so re-checking the saved
     * language removes the command again.
     */
    public void onAfterSelect() {
        if(languageList==null || mode!=2)
            return;
        if(languageList.firstChecked()!=FontUtil.getSavedIndex()) {
            this.setLeftCommand(Strings.get((short) 42));
            this.confirmed=true;
        }
        else {
            this.setLeftCommand(null);
            this.confirmed=false;
        }
    }

    public void onFocus() {
        switch(this.mode) {
            // Mode 1 refreshes runtime state and returns; only mode 2 records a tracker event.
            case 1: Quabedor.updateRuntimeState();
                return;
            case 2: tracker.track((short) 7);
                break;
        }
    }

    public void onLeave() {
        switch(this.mode) {
            case 1:
                case 2: if(this.confirmed) {
                        // Needs languageList, which exists whenever loadLanguages found languages. The
                        // empty branch clears confirmed, so this is skipped there.
                        FontUtil.saveLanguage(this.languageList.firstChecked());
                        tracker.log((short) 19);
                    }
                break;
        }
    }

    public void setCommands() {
        switch(this.mode) {
            case 1:
                // Mode 1 offers Ok only while leaving would save.
                if(this.confirmed)
                    setLeftCommand("Ok");
                else
                    setLeftCommand(null);
                setRightCommand("Exit");
                return;
            case 2:
                // Mode 2 starts with no left command; onAfterSelect adds one once the checked
                // language changes.
                setLeftCommand(null);
                setRightCommand(Strings.get((short) 6));
                break;
        }
    }

    /**
     *
     * Loads languages in this screen
     * Also overlays extra data like title and text
     */
    public void loadLanguages() {
        String listTitle=null;
        String emptyText=null;
        // Mode 1 presets index 0, so the first language is checked when no saved code matches;
        // mode 2 keeps -1 and leaves nothing checked.
        int index=-1;
        switch(this.mode) {
            case 1: this.setTitle(AppController.getText(titleFont, titleWidth,"Languages"));
                emptyText="There are no languages available.";
                listTitle=AppController.getText(titleFont, titleWidth,"Choose your Language");
                index=0;
                break;
            case 2: this.setTitle(AppController.getText(titleFont, titleWidth,Strings.get((short) 518)));
                emptyText=Strings.get((short) 287);
                listTitle=AppController.getText(titleFont, titleWidth,Strings.get((short) 619));
                // Mode 2 saves nothing until the user picks a different language.
                this.confirmed=false;
                break;
        }
        if(FontUtil.languages!=null && FontUtil.languages.size()>0) {
            languageList=new SelectableList(titleWidth,contentHeight,4,this,2, contentFont);
            languageList.setTitle(listTitle, contentFont);
            addWidget(languageList);
            String[] items=new String[FontUtil.languages.size()];
            String savedLanguage=FontUtil.getSavedLanguage();
            for(int i=0;i<FontUtil.languages.size();i++)
            {
                // Each entry is a String array: element 0 is the shown name and element 1 is
                // compared with the saved language; if several match, the last one wins.
                String[] currentItem=(String[]) FontUtil.languages.elementAt(i);
                if(savedLanguage!=null&&currentItem[1].compareTo(savedLanguage)==0)
                   index=i;
                items[i]=currentItem[0];
            }
            languageList.setItems(items);
            // Checking, selecting and scrolling together keep the preset language both ticked and
            // in view.
            if(index!=-1)
            {
                languageList.setChecked(index, true);
                languageList.setSelectedIndex(index);
                languageList.updateScroll();
            }
        }
        else {
            // With no languages, a centred notice replaces the list, and saving and list input are
            // turned off; in mode 1 this also hides Ok.
            this.addWidget(new TextBlock(getWidth()/2,Graphics.HCENTER | Graphics.BASELINE,2*this.contentFont.getHeight(),0,0,0,this,emptyText,contentFont));
            this.confirmed=false;
            this.listEnabled=false;
        }
        this.setCommands();
    }

    public void paintContent(PaintContext pc) {

    }

    public boolean handleTouchDown(int x, int y) {
        return false;
    }

    public boolean handleTouchUp(int x, int y) {
        return false;
    }

    public boolean handleTouchMove(int x, int y) {
        return false;
    }

    public boolean handleTouchCancel(int x, int y) {
        return false;
    }

    /**
     * Both getters return 0 when no list was built, as after an empty language set.
     */
    protected int getListIndex() {
        if(this.languageList!=null)
              return this.languageList.getSelectedIndex();
        return 0;
    }

    protected int getListScroll() {
        if(this.languageList!=null)
              return this.languageList.getViewTop();
        return 0;
    }
}
