/*
 * Holds one file-system entry (name, path, extension, directory flag, kind) plus an optional
 * custom name, info text and icon. The constructors and the two string setters turn null into
 * empty strings. Equality compares name, extension and path only. Setting an icon also starts a
 * ThumbnailLoader for the entry.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class FileEntry {
  private Image icon;
  private String customName;
  private String info;
  public boolean directory;
  public String name;
  public int kind;
  public String path;
  public String extension;
  
  public String getInfo() {
    return info;
  }
  
  public String getDescription() {
    return info;
  }
  
  public String getCustomName() {
    return customName;
  }
  
  public Image getIcon() {
    return icon;
  }
  
  public FileEntry(String name, String path, String extension, boolean directory) {
    this.name = "";
    customName = "";
    info = "";
    this.path = "";
    this.extension = "";
    if (name != null)
      this.name = name; 
    if (path != null)
      this.path = path; 
    if (extension != null)
      this.extension = extension; 
    this.directory = directory;
  }
  
  public FileEntry() {
    name = "";
    customName = "";
    info = "";
    path = "";
    extension = "";
  }
  
  /** Returns the custom name if one is set, otherwise the plain name. */
  public String getDisplayName() {
    // An empty custom name counts as unset, so setCustomName("") reverts to the plain name.
    if (customName.equals(""))
      return name; 
    return customName;
  }
  
  /** Does nothing. */
  public void setExtension(String value) {}
  
  public boolean equals(Object other) {
    if (other != null && other instanceof FileEntry) {
      FileEntry fileEntry = (FileEntry)other;
      // Entries with the same name, extension and path are equal even if their directory flag,
      // kind or custom name differ.
      if (fileEntry.name.compareTo(name) == 0 && fileEntry.extension.compareTo(extension) == 0 && fileEntry.path.compareTo(path) == 0)
        return true; 
    } 
    return false;
  }
  
  public void setInfo(String info) {
    if (info != null)
      this.info = info; 
  }
  
  public void setCustomName(String customName) {
    if (customName != null)
      this.customName = customName; 
  }
  
  public void setIcon(Image icon) {
    this.icon = icon;
    (new ThumbnailLoader(this)).start();
  }
}
