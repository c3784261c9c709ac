package exc.tea;

/**
 * Maximums by expense
 */

public class TeaRuleLIMITA extends TeaRuleLIMIT {
  
  public TeaRuleLIMITA () {
    // Limit is the expense's 'A' amount as of the expense date.
    setType ('A');
  }
}
