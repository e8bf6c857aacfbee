package unnamed;

public interface ItemPickListener {
	void onItemPicked(OptionItem2 item);
}
