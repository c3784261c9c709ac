package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.sys.Sys;

import netscape.security.PrivilegeManager;

public class FeAbout extends GPanel {
	private static final int cyCell = 16;

	private static final String TITLE = G.gs_("IEF");
	// Properties
	private static final String [][]prop = {
		{"java.version", G.gs_("JV1")},
		{"java.vendor", G.gs_("JV2")},
		{"os.name", G.gs_("OS1")},
		{"os.version", G.gs_("OS2")},
		{GUtil.isApplet() ?"user.home" : "user.dir", G.gs_("WDR")}
	};

public FeAbout() {
	super(false);
	setSize(380, 220);
	}
public boolean onChange(int message, Object able, Object data,
        Object data2) {
	switch(message) {
	case 800: // ok button
		close();
		break;
	default:
		break;
		}
	return true;
	}
public boolean onOpen() {
	setTitle(new StringBuffer(String.valueOf(G.gs_("ABT"))).append(" ").append(TITLE).toString());
	return true;
	}
public void onStart() {
	int x, y;

	x = 5;
	y = 5;
	add(x, y, new GPicture("ibmlogo2.gif"));
	add(x + 15, y + 80, new GPicture("sum2.gif"));
	x += 85;
	y += 5;
	add(x, y, new GText(TITLE));
	GButtonGroup GButtonGroup1 = new GButtonGroup();
	add(GButtonGroup1);
	GButton okButton = new GButton(OK);
	okButton.setMessage(800);
	add(x + 200, y + 5, 80, 20, okButton);
	GButtonGroup1.add(okButton);
	GButtonGroup1.setDefault(okButton);
	y += cyCell;
	add(x, y, new GText(G.gss_("CR1", f(WCDate.getYear(G.today())))));
	y += cyCell;
	add(x, y, new GText("All rights reserved."));
	y += cyCell + 9;
	GGroupbox GGroupbox2 = new GGroupbox();
	add(x, y, cx - x - 20, 2, GGroupbox2);
	// After the next cyCell step, the first property row lands 8 pixels below the separator line.
	y -= 8;
	if (GUtil.isApplet() )
		try {
		if (GUtil.ie)
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
		else if (GUtil.ns)
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		} catch (Throwable dg) { return; }
	for (int i = 0; i < prop.length; i++) {
		y += cyCell;
		add(x, y, new GText(new StringBuffer(String.valueOf(prop[i][1]))
		.append(" = ").append(System.getProperty(prop[i][0])) .toString()));
		}
	if (GUtil.getOnline() )
		add(x, y += cyCell, new GText(new StringBuffer(String.valueOf(G.gs_("SVR"))).append(" = ")
		.append(G.getHost().getHost()) .toString()));
	// Uses y + cyCell without storing it, which puts this line one row below the last property or
	// server line.
	add(x, y + cyCell, new GText(G.gss_("AV1", new String[]{Sys.getVersion(),
G.gs_("PRD")})));
	}
}
