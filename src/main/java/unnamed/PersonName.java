/*
 * Holds a person's first and last name together with parallel alias and index arrays, and builds
 * display and comparison strings from them.
 */
package unnamed;

public class PersonName
{
  private String firstName;

  private String lastName;

  private String [] aliases;

  private int [] indices;
  
  public int priority;

  public String [] getAliases()
  {
      return aliases;
  }

  public int [] getIndices()
  {
      return indices;
  }

  public String getLastName()
  {
    return (lastName);
  }
  
  public String getFirstName()
  {
      return (firstName);
  }

  /**
   * Leaves out a missing part: a null or empty last name returns firstName, which may itself be
   * null; otherwise an empty first name returns lastName. For example, "Ann" and "Lee" give "Ann
   * Lee".
   */
  public String getFullName()
  {
      if (lastName == null || lastName.length() == 0)
      {
          return firstName;
      }
      else if (firstName == null || firstName.length() == 0)
      {
          return lastName;
      }
      else
      {
          return firstName + " " + lastName;
      }
  }

  /**
   * Produces the full name followed by each alias, with each alias preceded by one space.
   */
  public String toString()
  {
      StringBuffer temp = new StringBuffer();
      temp.append(getFullName());
      if (aliases != null && aliases.length > 0)
      {
          for (int idx = 0; idx < aliases.length; idx++)
          {
              temp.append(" ");
              temp.append(aliases[idx]);
          }
      }
      return (temp.toString());
  }

  /**
   * Compares full names case-insensitively, and requires a non-null argument and a non-null full
   * name on both sides.
   */
  public boolean matchesName(PersonName anotherName)
  {
      return (this.getFullName().toLowerCase().equals(anotherName.getFullName().toLowerCase()));
  }

  /**
   * Stores the arrays as given, without copying, so the caller and this object share them.
   */
  public PersonName(String firstName, String lastName,
          String[] aliases, int[] indices)
  {
      this.firstName = firstName;
      this.lastName = lastName;
      this.aliases = aliases;
      this.indices = indices;
  }

  /**
   * Wraps the single alias and index in one-element arrays so the getters return the same shape as
   * with the array constructor.
   */
  public PersonName(String firstName, String lastName,
          String singleAlias, int index)
  {
      this.firstName = firstName;
      this.lastName = lastName;
      this.aliases = new String [1];
      this.aliases[0] = singleAlias;
      this.indices = new int [1];
      this.indices[0] = index;
  }
}
