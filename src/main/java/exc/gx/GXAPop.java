/*
 * Runnable that calls G.pop with the stored panels and title on whichever thread runs it.
 */
package exc.gx;

/**
Display Window thread.
*/
class GXAPop implements Runnable
{
	GPanel p_=null,mm_=null;
	String title_=null;

public GXAPop(GPanel p,GPanel mm,String title)
{
	p_=p;mm_=mm;title_=title;
}
public void run()
{
	G.pop(p_,mm_,title_,-1,0,0);
}
}
