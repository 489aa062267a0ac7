package add.friend;

/**
 * Page 2 of the collected emotions panel.
 */
public class Face02 extends FacePage {

    public interface EmojiSelectListener {
        void onCollectedEmotionSelected(String filePath);
    }

    public Face02() {
        super(1);
    }

    @Override
    void select(String path) {
        if (getActivity() instanceof EmojiSelectListener) {
            ((EmojiSelectListener) getActivity()).onCollectedEmotionSelected(path);
        }
    }
}
