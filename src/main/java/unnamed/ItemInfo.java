/*
 * Plain holder for an item's name, description, tag and url. Its fields are package-private, so
 * code in this package can read them directly.
 */
package unnamed;

public class ItemInfo {
  String name;
  String description;
  /**
   * Only a setter is provided for this field.
   */
  String url;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  String tag;

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
