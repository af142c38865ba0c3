/*
 * A Buddy that also holds group-chat details: a room flag, origin, role level, and the last role
 * and affiliation seen. The constructor sorts the entry by domain. describeChange turns a presence
 * stanza into a Vietnamese message, compares role and affiliation with the last seen values, and
 * records the new state; it returns null when nothing changed. matchesName does a case-insensitive
 * prefix match on jid or display name.
 */
package unnamed;

public class ContactItem extends Buddy {

	/**
	 * editInfoCommand and deleteCommand share priority 6.
	 */
	public static final CommandItem editInfoCommand = new CommandItem("Sửa thông tin", 8, 6);
	public static final CommandItem inviteCommand = new CommandItem("Mời chat nhóm", 8, 10);
	public static final CommandItem kickCommand = new CommandItem("Kick", 8, 11);
	public static final CommandItem deleteCommand = new CommandItem("Xóa bạn", 8, 6);

    int lastState;
    String subscription;
	boolean askPending;
	boolean chatting;
	boolean room;
	int origin;
	int roleLevel;
	private String lastRole;
	private String lastAffiliation;
	String fullJid;

	public ContactItem(String name, String jid, int status, String subscription, String groupName,
					   boolean askPending, int origin) {
		super(name, jid, groupName);

		this.chatting = false;
		this.subscription = subscription;
		this.askPending = askPending;
		this.fullJid = this.jid.getFullJid();
		this.lastState = 0;
		// Presence starts at 7 and is replaced by setPresence at the end of the constructor.
		this.presence = 7;

        String domain = this.jid.getDomain();
        // status reaches setPresence at the end, while setOrigin gets 2 for a conference domain or
        // else origin.
        if (!domain.equals("yahoo") && !domain.equals("msn")) {
			if (domain.indexOf("conference") >= 0) {
				this.room = true;
				groupName = displayName;
				setOrigin(2);
			} else {
				this.room = false;
				setOrigin(origin);
			}
			this.groupName = groupName == null ? "" : groupName;
        }

		// Set last: for a conference domain this is the display name chosen above, otherwise the
		// argument as given, which may be null.
		this.groupName = groupName;
		setPresence(status);
	}

	public ContactItem(String name, String jid, int status, String subscription, String groupName, boolean askPending) {
		this(name, jid, status, subscription, groupName, askPending, 0);
	}

    public ContactItem(String jid, int status) {
        // Passes null as the name and the given jid, with status as the third argument, so it ends
        // up in setPresence.
        this(null, jid, status, "both", "Người lạ", false, 0);
    }

    public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getJid() {
		return this.fullJid;
	}

	public void resetState() {
		this.chatting = false;
		window = null;
	}

	public String describeChange(XmlElement stanza, Presence presence) {
		int type = presence.getCode();
		// A presence whose type equals the current state gives no message and changes nothing.
		if (this.presence == type) {
			return null;
		}
		// Type 7 is an error. A missing or unparsable code returns null before the state changes.
		// Codes 406 and 409 share a message, and any other code returns the error element's text
		// form.
		if (type == 7) {
			XmlElement errorEl = presence.getChild("error");
			int code;
			try {
				code = Integer.parseInt(errorEl.getAttribute("code"));
			} catch (Exception e) {
				return null;
			}
			setPresence(type);
			switch (code) {
				case 401:
					return "Nhóm chat được bảo mật";
				case 403:
					return "Bạn đã bị cấm tham gia nhóm chat này";
				case 404:
					return "Nhóm chat không tồn tại";
				case 405:
					return "Tạm thời không tạo được nhóm chat";
				case 406:
					return "Mời bạn chọn nick khác";
				case 407:
					return "Bạn không được quyền tham gia nhóm chat này";
				case 409:
					return "Mời bạn chọn nick khác";
				case 503:
					return "Xin lỗi, nhóm chat đã bị quá tải.";
				default:
					return errorEl.toString();
			}
		}

		XmlElement itemEl = stanza.getChild("item");
		// visitor, participant and moderator give levels -1, 0 and 1; any other role keeps the
		// previous level.
		String roleAttr = itemEl.getAttribute("role");
		if (roleAttr.equals("visitor")) {
			this.roleLevel = -1;
		}
		if (roleAttr.equals("participant")) {
			this.roleLevel = 0;
		}
		if (roleAttr.equals("moderator")) {
			this.roleLevel = 1;
		}
		String affiliationAttr = itemEl.getAttribute("affiliation");
		// On the first call lastRole and lastAffiliation are null, so both count as changed.
		boolean roleChanged = !roleAttr.equals(this.lastRole);
		boolean affiliationChanged = !affiliationAttr.equals(this.lastAffiliation);
		this.lastRole = roleAttr;
		this.lastAffiliation = affiliationAttr;

		String actorNick = itemEl.getAttribute("nick");
		// Stays 0 when the status child or its code is missing or unparsable, which picks the
		// default leave message.
		int statusCode = 0;
		for (int i = 0; stanza.getChildren() != null && i < stanza.getChildren().size(); i++) {
			XmlElement statusEl = (XmlElement) stanza.getChildren().elementAt(i);
			// Code 110 only marks the user's own presence, and comes before the reason code.
			if (statusEl.getName().equals("status") && !"110".equals(statusEl.getAttribute("code"))) {
			try {
				statusCode = Integer.parseInt(statusEl.getAttribute("code"));
			} catch (Exception e) {
			}
			}
		}

		StringBuffer message = new StringBuffer(this.displayName);
		String statusText = presence.getChildText("status");
		// Type 5 is leaving. Code 303 renames displayName to the item's nick. Codes 301 and 307
		// set roleLevel 2 and add the reason in brackets.
		if (type == 5) {
			String reason = itemEl.getChildText("reason");
			switch (statusCode) {
				case 303: {
					message.append(" Không được biết là");
					message.append(actorNick);
					this.displayName = actorNick;
					break;
				}
				case 301:
					message.append(" đã bị cấm vào phòng này");
					message.append("(");
					message.append(reason);
					message.append(")");
					this.roleLevel = 2;
					break;
				case 307:
					message.append(" đã bị đưa ra");
					message.append("(");
					message.append(reason);
					message.append(")");
					this.roleLevel = 2;
					break;
				case 321:
					message.append("Đây là phòng chát riêng tư");
					break;
				case 322:
					message.append("Bạn không có quyền vào phòng chat này");
					break;
				default:
					message.append(" đã rời khỏi phòng chat này");
					if (statusText.length() > 0) {
						message.append(" (");
						message.append(statusText);
						message.append(")");
					}
					break;
			}
		} else if (this.presence == 5) {
			if (itemEl.getAttribute("jid") != null) {
			}
			message.append(" đã vào phòng chat này");
			if (statusText.length() > 0) {
				message.append(" (");
				message.append(statusText);
				message.append(")");
			}
		} else {
			// Otherwise the role and/or affiliation that changed is reported; with neither
			// changed, the presence status text is appended instead.
			message.append(" bây giờ");
			if (roleChanged) {
				message.append(roleAttr);
			}
			if (affiliationChanged) {
				if (roleChanged) {
					message.append(" và");
				}
				message.append(affiliationAttr.equals("none") ? "không liên kết" : affiliationAttr);
			}
			if (!roleChanged && !affiliationChanged) {
				message.append(presence.getStatusText());
			}
		}
		String str = message.toString();
		// Replacements run over the whole message, the display name included, so a nick containing
		// "admin" is replaced too.
		str = StringUtils.replaceAll(str, "moderator", "người điều hành");
		str = StringUtils.replaceAll(str, "visitor", "khách");
		str = StringUtils.replaceAll(str, "participant", "người tham gia");
		str = StringUtils.replaceAll(str, "owner", "chủ phòng chat");
		str = StringUtils.replaceAll(str, "admin", "người quản trị");
		str = StringUtils.replaceAll(str, "member", "thành viên");
		// State is updated only after the message is built, so the checks above saw the previous
		// state.
		setPresence(type);
		return str;
	}

	public boolean matchesName(String name) {
		// The jid and the display name are lowercased, like the input.
		return this.fullJid.toLowerCase().startsWith(name.toLowerCase()) ||
				this.displayName.toLowerCase().startsWith(name.toLowerCase());
	}

}
