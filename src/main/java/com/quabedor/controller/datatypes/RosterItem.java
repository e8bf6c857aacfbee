/*
 * Holds one roster contact and derives its presence, naming and network classification from its
 * JID and presence updates. The constructor lowercases the JID, splits off any resource into an
 * AppContext entry in resources, picks the network label from the domain suffix, and maps
 * subscription and ask strings to integer codes. updatePresence merges per-resource presence into
 * the item-level networkType and presenceShow, which getPresenceState turns into the state code
 * that isVisible, isAvailable, isReachable and the other checks use. The flags string serves as
 * the fallback status message and as the capability text whenever the resources list is empty.
 */
package com.quabedor.controller.datatypes;

import java.util.Vector;

import unnamed.AppContext;
import unnamed.ResourceLoader;
import unnamed.RosterItemLayout;
import unnamed.StringUtil;

public class RosterItem
{
	private boolean online;
	/**
	 * AppContext entries, one per resource; the constructor always creates the Vector, and
	 * updatePresence and clearStatusMessages use it without a null check.
	 */
	private Vector resources;
	private RosterItemLayout presenceHandler;
	private String photoHash;
	private String nickname;
	/**
	 * Read as the status message when no resource carries one, and searched by hasCapability when
	 * there are no resources.
	 */
	private String flags;
	
	public String jid = "";
	public String network = "quabedor";
	public String protocolName = "Jabber";
	/**
	 * Codes 0 none, 1 to, 2 from, 3 both, 4 remove, as mapped by the constructor and
	 * subscriptionToString.
	 */
	public int subscription;
	/**
	 * Codes 0 none, 1 subscribe, 2 unsubscribe.
	 */
	public int askState;
	/**
	 * The constructor keeps 3 unless it is given a non-zero type; getPresenceState treats 2 and 7
	 * as types carrying a show value.
	 */
	public int networkType = 3;
	/**
	 * parseShow codes: 0 no show, 1 any other show, 2 away, 3 xa, 4 dnd.
	 */
	public int presenceShow;
	public String[] groupNames;
	public boolean blocked;
	public boolean approved;
	public boolean inRoster = true;
	public boolean canChat = true;
	public String foreignJid = "";
	public String resource;
	public String rosterName;
	public String displayName;

	/**
	 * Each call builds a new RosterItemLayout; after detachHandler, getPresenceHandler returns
	 * null.
	 */
	public void attachHandler()
	{
		presenceHandler = new RosterItemLayout(this);
	}

	public void setOnline(final boolean online)
	{
		this.online = online;
	}

	public void setResource(final String resource)
	{
		this.resource = resource;
	}

	public void setRosterName(final String rosterName)
	{
		this.rosterName = rosterName;
	}

	public void detachHandler()
	{
		this.presenceHandler = null;
	}

	public boolean isActive()
	{
		return inRoster & canChat;
	}

	public boolean isBot()
	{
		return network.equals("bot");
	}

	public boolean isOnline()
	{
		return online;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getJid()
	{
		return jid;
	}

	public String getPhotoHash()
	{
		return photoHash;
	}

	public Vector getResources()
	{
		return resources;
	}

	public RosterItemLayout getPresenceHandler()
	{
		return presenceHandler;
	}

	/**
	 * With more than one item, returns a new placeholder item with JID "group", networkType 8 and
	 * a nickname from AppContext string 200; with one item, returns that item; an empty array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static RosterItem combine(final RosterItem[] items)
	{
		if (items.length > 1)
			return new RosterItem("group", AppContext.getString((short) 200),
					null, null, 8, null);
		else
			return items[0];
	}

	/**
	 * Returns the nickname, else the roster name, else a name derived from the JID.
	 */
	public String getDisplayName()
	{
		if (StringUtil.isEmpty(nickname))
		{
			if (StringUtil.isEmpty(rosterName))
			{
				// The JID-derived name is computed once and then reused while displayName stays
				// non-empty.
				if (StringUtil.isEmpty(displayName))
					computeDisplayName();
				return displayName;
			}
			return rosterName;
		}
		return nickname;
	}

	/**
	 * Inverse of the constructor's ask mapping; code 0 gives "" and unknown codes give null.
	 */
	public static String askToString(final int ask)
	{
		switch (ask)
		{
		case 0:
			return "";
		case 1:
			return "subscribe";
		case 2:
			return "unsubscribe";
		}
		return null;
	}

	/**
	 * Inverse of the constructor's subscription mapping; unknown codes give null.
	 */
	public static String subscriptionToString(final int subscription)
	{
		switch (subscription)
		{
		case 0:
			return "none";
		case 1:
			return "to";
		case 2:
			return "from";
		case 3:
			return "both";
		case 4:
			return "remove";
		}
		return null;
	}

	/**
	 * Compares case-insensitively: null gives 0, "away" 2, "xa" 3, "dnd" 4, and any other string,
	 * including "", gives 1.
	 */
	private int parseShow(final String show)
	{
		if (show != null)
			if (!show.toLowerCase().equals("away"))
				if (!show.toLowerCase().equals("xa"))
					if (show.toLowerCase().equals("dnd"))
						return 4;
					else
						return 1;
				else
					return 3;
			else
				return 2;
		else
			return 0;
	}

	/**
	 * True only for state 5 or 0 when the item is not notifiable; for example, state 1 gives
	 * false.
	 */
	public boolean isVisible()
	{
		final int presenceState = getPresenceState();
		if (presenceState != 5 && presenceState != 0 || isNotifiable())
			return false;
		else
			return true;
	}

	/**
	 * A JID without '/' yields a null resource name, which matches no entry, so the message goes
	 * into flags.
	 */
	public void setStatusMessage(final String resource, final String message)
	{
		final AppContext resourceItem = findResource(getResourcePart(resource));
		if (resourceItem == null)
			flags = message;
		else
			resourceItem.statusMessage = message;
	}

	/**
	 * The status message of the resource with the highest priority, else the one kept in flags;
	 * never null.
	 */
	public String getStatusMessage()
	{
		String message = flags == null ? "" : flags;
		int priority = Integer.MIN_VALUE;
		for (int i = 0; resources != null && i < resources.size(); i++) {
			final AppContext resource = (AppContext) resources.elementAt(i);
			// Empty messages are skipped so they cannot hide flags; because the test is >=, the
			// later of two resources with equal priority wins.
			if (resource.statusMessage != null && resource.statusMessage.length() > 0
					&& resource.priority >= priority) {
				message = resource.statusMessage;
				priority = resource.priority;
			}
		}
		return message;
	}

	/**
	 * Clears only a matching resource's message; flags and unknown resources are left untouched.
	 */
	public void clearStatusMessage(final String resource)
	{
		final AppContext resourceItem = findResource(getResourcePart(resource));
		if (resourceItem != null)
			resourceItem.statusMessage = "";
	}

	public void setPhotoHash(final String photoHash)
	{
		// Null keeps the previous hash; an empty string is stored.
		if (photoHash != null)
			this.photoHash = photoHash;
	}

	public void setNickname(final String nickname)
	{
		this.nickname = nickname;
		// Recomputes displayName at once, falling back to rosterName and then to the JID-derived
		// name.
		if (nickname != null && nickname.length() > 0)
			displayName = nickname;
		else if (rosterName != null && rosterName.length() > 0)
			displayName = rosterName;
		else
			computeDisplayName();
	}
	
	/**
	 * For example, jid "a@x" with resource "phone" gives "a@x/phone".
	 */
	public String getFullJid()
	{
		if (resource != null && resource.length() > 0)
				return jid + "/" + resource;			
		else
				return jid;
	}

	/**
	 * Only the other item's JID is stripped of its resource; this.jid is compared as stored, which
	 * the default constructor path already reduced to the bare lowercase form.
	 */
	public boolean hasSameBareJid(final RosterItem rosterItem)
	{
		String tmpJid = rosterItem.jid;
		final int position = tmpJid.indexOf("/");
		if (position != -1)
			tmpJid = tmpJid.substring(0, position);
		if (jid.toLowerCase().equals(tmpJid.toLowerCase()))
			return true;
		else
			return false;
	}

	public boolean hasBareJid(String jid)
	{
		final int position = jid.indexOf("/");
		if (position != -1)
			jid = jid.substring(0, position);
		if (this.jid.toLowerCase().equals(jid.toLowerCase()))
			return true;
		else
			return false;
	}

	public static String stripResource(final String jid)
	{
		final int position = jid.indexOf("/");
		if (position != -1)
			return jid.substring(0, position);
		else
			return jid;
	}

	public String getRoomName()
	{
		final int position = jid.indexOf("@conference");
		if (position != -1)
			return jid.substring(0, position);
		else
			return null;
	}

	/**
	 * Takes the text after the first '/'; with no '/', indexOf gives -1, so the whole JID is
	 * returned.
	 */
	public String getRoomNick()
	{
		if (isRoom())
			return jid.substring(jid.indexOf("/") + 1);		
		else
			return null;
	}

	/**
	 * Splits at the first '/', so "a@b/c/d" gives "c/d"; with no '/', the result is null.
	 */
	public static String getResourcePart(final String jid)
	{
		final int position = jid.indexOf("/");
		if (position != -1)
			return jid.substring(position + 1);
		else
			return null;
	}

	/**
	 * True only when "notifiable-on" is present and "notifiable-off" is absent, looked up in the
	 * resources or in flags.
	 */
	public boolean isNotifiable()
	{
		if (!hasCapability("notifiable-on") || hasCapability("notifiable-off"))
        {
            return false;
        } else
        {
            return true;
        }
	}

	public boolean supportsGps()
	{
		if (networkType == 2 && hasCapability("gps-v1"))
			return true;
		else
			return false;
	}

	public boolean isReachable()
	{
		if (isQuabedorNetwork() && getPresenceState() != 0)
			return true;
		else
			return false;
	}

	public boolean isAvailable()
	{
		if (getPresenceState() == 5 && !isNotifiable())
			return true;
		else
			return false;
	}

	/**
	 * Foreign means a non-quabedor network whose bare JID does not end with the app domain.
	 */
	public boolean isForeign()
	{
		// Non-quabedor network and a bare JID not ending with AppContext.getDomain().
		final String username = stripResource(jid);
		if (username != null && !isQuabedorNetwork()
				&& !username.endsWith(AppContext.getDomain()))
			return true;
		else
			return false;
	}

	/**
	 * Given the isForeign test, this means a non-quabedor network whose bare JID does end with the
	 * app domain.
	 */
	public boolean isThirdParty()
	{
		if (network != null && !isQuabedorNetwork() && !isForeign())
			return true;
		else
			return false;
	}

	public boolean isReachableContact()
	{
		if (isQuabedorNetwork() && getPresenceState() != 0 && !isBot())
			return true;
		else
			return false;
	}

	public boolean isOfflineOrExternal()
	{
		if (network != null
				&& (!isQuabedorNetwork() || getPresenceState() == 0 || isBot()))
			return true;
		else
			return false;
	}

	public boolean isRoom()
	{
		final int position = jid.indexOf("@conference");
		if (position == -1)
			return false;
		else
			return true;
	}

	public boolean isQuabedorNetwork()
	{
		// network must be non-null, since equals is called on it.
		if (network.equals("quabedor") || network.equals("buzzaa")
				|| network.equals("voipnim") || network.equals("bot"))
			return true;
		else
			return false;
	}

	/**
	 * "quabedor" and "buzzaa" are in this list as well as in isQuabedorNetwork.
	 */
	public boolean isLegacyNetwork()
	{
		if (network.equals("aim") || network.equals("icq")
				|| network.equals("live") || network.equals("yahoo")
				|| network.equals("gtalk") || network.equals("google")
				|| network.equals("quabedor") || network.equals("buzzaa")
				|| network.equals("skype"))
			return true;
		else
			return false;
	}

	public boolean isGatewayContact()
	{
		// Grouping by precedence: quabedor contacts with presence state other than 0, or
		// non-quabedor, non-widget contacts of networkType 2 that are neither foreign nor bots.
		if (network.equals("quabedor") && getPresenceState() != 0
				|| !network.equals("quabedor") && !network.equals("widget")
				&& networkType == 2 && !isForeign() && !isBot())
			return true;
		else
			return false;
	}

	/**
	 * Trace: subscription 0 gives 0 when askState is 1, else 5; subscription 1 or 3, or network
	 * gtalk, gives 2 for away/xa, 4 for dnd and 1 otherwise when networkType is 2 or 7, 5 when it
	 * is 3, and 0 for any other type; subscription 2 or 4 on other networks gives 0. For example,
	 * "both" with type 2 and show "away" gives 2.
	 */
	public int getPresenceState()
	{
		if (subscription == 0)
		{
			if (askState == 1)
				return 0;
		}
		else if (subscription == 3 || subscription == 1 || "gtalk".equals(network))
		{
			if (networkType == 2 || networkType == 7)
			{
				if (presenceShow == 2 || presenceShow == 3)
					return 2;
				else if (presenceShow == 4)
					return 4;
				else
					return 1;
			}
			
			if (networkType != 3)
				return 0;
		}
		else
			return 0;
		
		return 5;
	}

	public boolean isDisplayable(final boolean joined)
	{
		// && binds tighter, so this reads: type 2, or joined, or (legacy and askState 0 and
		// subscription not 0), or (widget and state not 1).
		if (networkType == 2 || joined  || isLegacyNetwork()
				&& askState == 0
				&& subscription != 0 || network.equals("widget")
				&& getPresenceState() != 1)
			return true;
		else
			return false;
	}

	public void clearStatusMessages()
	{
		for (int i = 0; i < resources.size(); i++)
			((AppContext) resources.elementAt(i)).statusMessage = "";

		flags = "";
	}

	/**
	 * A bare JID sets the item fields directly; a full JID updates or creates its resource entry
	 * and then recomputes the item from all resources. Example: phone (type 2, away, priority 10)
	 * and desk (type 2, show 1, priority 0) give item type 2, show 1 despite desk's lower
	 * priority.
	 */
	public void updatePresence(final String jid, final int type, final String show,
			final int priority)
	{
		if (jid != null)
		{
			final int position = jid.indexOf("/");
			if (position == -1)
			{
				networkType = type;
				presenceShow = parseShow(show);
			}
			else
			{
				final String resource = jid.substring(position + 1);
				AppContext resourceItem = null;
				int resourceCount = resources.size();
				// Lookup uses AppContext.matchesResource, unlike the exact resourceName comparison
				// in findResource.
				for (int i = 0; i < resourceCount; i++)
				{
					final AppContext context = (AppContext) resources
							.elementAt(i);
					if (context.matchesResource(resource))
					{
						resourceItem = context;
						break;
					}
				}
				if (resourceItem == null)
				{
					resourceItem = new AppContext(this, resource);
					resources.addElement(resourceItem);
				}
				resourceItem.networkType = type;
				resourceItem.presenceShow = parseShow(show);
				AppContext highestPriorityItem = null;
				int highestPriority = Integer.MIN_VALUE;
				boolean onlineQuabedor = false;
				boolean dndQuabedor = false;
				// Set before the scan so that the updated resource competes with its new priority.
				resourceItem.priority = priority;
				resourceCount = resources.size();
				for (int i = 0; i < resourceCount; i++)
				{
					final AppContext context = (AppContext) resources
							.elementAt(i);
					// Uses >= so that on equal priorities the later resource in the list wins. The
					// running maximum starts below any priority, so a negative one counts too.
					if (context.priority >= highestPriority)
					{
						highestPriorityItem = context;
						highestPriority = context.priority;
					}
					if (context.networkType == 2
							&& (context.presenceShow == 1 || context.presenceShow == 0))
						onlineQuabedor = true;
					if (context.networkType == 2 && context.presenceShow == 4)
						dndQuabedor = true;
				}

				// Order of precedence: any type-2 resource with show 0 or 1, then any type-2
				// resource with dnd, then the highest-priority resource; highestPriorityItem is
				// non-null because the updated entry is in the list.
				if (!onlineQuabedor)
				{
					if (!dndQuabedor)
					{
						this.networkType = highestPriorityItem.networkType;
						this.presenceShow = highestPriorityItem.presenceShow;
					}
					else
					{
						this.networkType = 2;
						this.presenceShow = 4;
					}
				}
				else
				{
					this.networkType = 2;
					this.presenceShow = 1;
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match; null or no match gives null.
	 */
	public AppContext findResource(final String name)
	{
		if (resources != null)
		{
			for (int resourceCount = resources.size(), i = 0; i < resourceCount; i++)
			{
				final AppContext resourceItem = (AppContext) resources.elementAt(i);
				if (resourceItem.resourceName.equals(name))
					return resourceItem;
			}
		}
		return null;
	}

	/**
	 * Without resources, a substring search of flags is used. With resources, flags is ignored,
	 * and a resource counts if it has the capability and either its networkType is not 3 or the
	 * value is "notifiable-on" or "notifiable-off".
	 */
	public boolean hasCapability(final String value)
	{
		boolean capable = false;
		if (resources == null || resources.size() <= 0)
		{
			if (flags == null)
				capable = false;
			else if (flags.indexOf(value) != -1)
				capable = true;
		}
		else
		{
			final int count = resources.size();
			if (count <= 0)
			{
				capable = false;
			}
			else
			{
				for (int i = 0; i < count; i++)
				{
					final AppContext item = (AppContext) resources.elementAt(i);
					if ((item.networkType == 3 || !item.hasCapability(value))
							&& (value.compareTo("notifiable-off") != 0 && value
									.compareTo("notifiable-on") != 0 || !item
									.hasCapability(value)))
					{
						capable = false;
					}
					else
					{
						capable = true;
						break;
					}
				}
			}
		}
		return capable;
	}

	/**
	 * Returns "/" plus the name of the first resource that is not type 3 and has gps-v1, such as
	 * "/phone", else ""; flags is never consulted.
	 */
	public String getGpsResource()
	{
		if (resources == null || resources.size() <= 0)
			return "";
		final int count = resources.size();
		if (count <= 0)
			return "";
		else
			for (int i = 0; i < count; i++)
			{
				final AppContext item = (AppContext) resources.elementAt(i);
				if (item.networkType != 3 && item.hasCapability("gps-v1"))
					return "/" + item.resourceName;
			}

		return "";
	}

	private void computeDisplayName()
	{
		String name = null;
		
		// Rooms use the text after the first '/' (the whole JID if there is none). Gateway JIDs
		// containing '%' and ending with "." plus the domain use the text before '%', as
		// "bob%mail.org@icq.<domain>" gives "bob". Other JIDs use the text before '@', or the
		// whole JID.
		int position = jid.indexOf("@conference");
		if(position == -1)
		{
			position = jid.indexOf("%");
			if (position != -1 && jid.endsWith("." + AppContext.getDomain()))
			{
				name = jid.substring(0, position);
			}
			else
			{
				position = jid.indexOf("@");
				if (position != -1)
					name = jid.substring(0, position);
				else
					name = jid;
			}
		}
		else
		{
			position = jid.indexOf("/") + 1;
			name = jid.substring(position);			
		}
		
		displayName = name;
	}
	
	/**
	 * Delegates with resourceRequired true, so any resource is split off the JID.
	 */
	public RosterItem(final String jid, final String nickname, final String subscription,
			final String ask, final int networkType, final String[] groups)
	{
		this(jid, nickname, subscription, ask, networkType, groups, true);
	}
	
	/**
	 * With resourceRequired false, the whole JID, resource included, is lowercased and stored; a
	 * null JID keeps "" from the field initializer.
	 */
	public RosterItem(String jid, String nickname, String subscription, String ask, final int networkType, final String[] groups, boolean resourceRequired)    {
        this.nickname = "";
        network = "quabedor";
        protocolName = "Jabber";
        this.networkType = 3;
        photoHash = "";
        inRoster = true;
        canChat = true;
        resources = new Vector(2,1);
        String foreignName = null;
        if(jid != null && resourceRequired)
        {
            int position = jid.indexOf("/");
            if(position != -1)
            {
                String resource = jid.substring(position + 1);
                resources.addElement(new AppContext(this, resource));
                this.jid = jid.substring(0, position).toLowerCase();
            } else
            {
                this.jid = jid.toLowerCase();
            }
        } else
        if(jid != null)
        {
            this.jid = jid.toLowerCase();
        }
        if(nickname != null && nickname.length() > 0)
        {
            this.nickname = nickname;
            displayName = nickname;
        } else
        {
            // Runs after this.jid is set, because the name is derived from it.
            computeDisplayName();
        }
        // This unbraced if guards the whole classification: JIDs ending with "@" plus the domain
        // keep "quabedor". Otherwise, "@widget" plus the domain gives "widget", Google mail
        // suffixes give "gtalk", and gateway JIDs take their label from the text between '@' and
        // the next '.'.
        if(!this.jid.endsWith((new StringBuffer()).append("@").append(AppContext.getDomain()).toString()))
        if(this.jid.toLowerCase().indexOf("@widget") != -1 && this.jid.endsWith(AppContext.getDomain()))
        {
            network = "widget";
        } else
        if(!this.jid.endsWith("@gmail.com") && !this.jid.endsWith("@gtalk.com") && !this.jid.endsWith("@googlemail.com"))
        {
            if(this.jid.indexOf("@") > -1 && this.jid.endsWith((new StringBuffer()).append(".").append(AppContext.getDomain()).toString()))
            {
                int pos_begin = this.jid.indexOf("@") + 1;
                if(pos_begin > -1)
                {
                    int pos_end = this.jid.indexOf(".", pos_begin);
                    if(pos_end > pos_begin)
                    {
                        network = this.jid.substring(pos_begin, pos_end);
                        foreignName = this.jid.substring(0, this.jid.indexOf("@"));
                    }
                }
            }
            if(foreignName != null)
            {
                foreignJid = foreignName.replace('%', '@');
            }
        } else
        {
            network = "gtalk";
        }
       
        // Looked up only after network is final.
        protocolName = ResourceLoader.getProtocolName(network);
        // Unrecognized strings leave subscription at 0.
        if(subscription != null)
        {
            if(subscription.equals("none"))
            {
                this.subscription = 0;
            } else
            if(subscription.equals("from"))
            {
                this.subscription = 2;
            } else
            if(subscription.equals("to"))
            {
                this.subscription = 1;
            } else
            if(subscription.equals("both"))
            {
                this.subscription = 3;
            } else
            if(subscription.equals("remove"))
            {
                this.subscription = 4;
            }
        }
        if(ask != null)
        {
            if(ask.equals("subscribe"))
            {
                askState = 1;
            } else
            if(ask.equals("unsubscribe"))
            {
                askState = 2;
            }
        }
        // A type of 0 keeps the default 3.
        if(networkType != 0)
        {
            this.networkType = networkType;
        }
        if(groups != null)
        {
            groupNames = groups;
        }
    }


}
