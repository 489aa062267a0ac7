package add.friend;

/**
 * Page 5 of the collected emotions panel.
 */
public class Face05 extends FacePage {

    public interface EmojiSelectListener {
        void onCollectedEmotionSelected(String filePath);
    }

    public Face05() {
        super(4);
    }

    @Override
    void select(String path) {
        if (getActivity() instanceof EmojiSelectListener) {
            ((EmojiSelectListener) getActivity()).onCollectedEmotionSelected(path);
        }
    }
}
