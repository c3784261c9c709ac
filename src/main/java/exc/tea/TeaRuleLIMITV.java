package exc.tea;

/**
 * Limit taken from the rule value.
 */

public class TeaRuleLIMITV extends TeaRuleLIMIT {
  
  public TeaRuleLIMITV () {
    // Limit is the rule's own currency value, not an expense amount.
    setType ('V');
  }
}
