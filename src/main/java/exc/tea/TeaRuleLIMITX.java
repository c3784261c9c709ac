/*
 * Limit rule that checks expenses against the 'X' amount from TccExp.
 */
package exc.tea;

public class TeaRuleLIMITX extends TeaRuleLIMIT {
  
  public TeaRuleLIMITX () {
    setType ('X');
  }
}
