package unnamed;

/**
 * The chat screen (hosts ChatView).
 */
public class ChatScreen extends Screen {
	public void onBottomAreaPressed() {
		throw new RuntimeException("job 6: Chat not finished");
	}

	public void show() {
		throw new RuntimeException("job 6: Chat not finished");
	}

	public void setTarget(Object chat) {
		throw new RuntimeException("job 6: Chat not finished");
	}
}
