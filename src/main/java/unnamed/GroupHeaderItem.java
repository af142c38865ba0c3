/*
 * Header row of one group in the contact tree: a roster group, "Tổng hợp", "Người lạ", "Đang
 * chat", "Chat nhóm" or the friend panel's "Danh sách kết bạn". The label may carry a member count
 * such as "Chat nhóm(2)", while name keeps the plain group name. Groups nested under the "Chat
 * nhóm" header are marked groupChatMember. editCommand, offered on user groups, opens
 * GroupEditForm to move members to another group.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GroupHeaderItem extends IconItem {
    public static final CommandItem editCommand = new CommandItem("Sửa nhóm", 8, 6);

    String name;
    boolean groupChatMember;

    public GroupHeaderItem(String name, Image icon) {
        super(name, icon, StyleRegistry.smallFont);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
