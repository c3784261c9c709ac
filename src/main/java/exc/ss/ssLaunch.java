package exc.ss;

import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXFrame;

//==============================================
// ssLaunch main application launch
//==============================================
public class ssLaunch
{

//----------------------------------------------
// main program
//----------------------------------------------
public static void main(String[] args)
{
  // initialize G function library
  G.init();

  // initialize and execute application
  new GXFrame((GPanel)G.loadObject("exc.ss.ssPanel"), true, true);
}

//----------------------------------------------
}
