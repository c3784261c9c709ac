/*
 * Holds one review rule from a string array: who, rule, label, text, then any further entries as
 * stages. A rule of "OK" forces who to "SA".
 */
package exc.tea;

public class TccRev
{
  protected String who;
  protected String rule=null;

  protected String label=null;
  protected String text=null;
  protected String open[]=null;

  public TccRev(String[] rule)
  {
    who=rule[0];
    this.rule=rule[1];
    if (this.rule.equals("OK"))
      who="SA";
    label=rule[2];
    text=rule[3];

    // The array needs at least four entries; with exactly four, open stays null.
    int nStage=rule.length-4;
    if (nStage>0)
    {
      open=new String[nStage];
      for (int i=0;i<nStage;i++)
        open[i]=rule[i+4];
    }
  }
}
