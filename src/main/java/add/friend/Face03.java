package add.friend;

/**
 * Page 3 of the collected emotions panel.
 */
public class Face03 extends FacePage {

    public interface EmojiSelectListener {
        void onCollectedEmotionSelected(String filePath);
    }

    public Face03() {
        super(2);
    }

    @Override
    void select(String path) {
        if (getActivity() instanceof EmojiSelectListener) {
            ((EmojiSelectListener) getActivity()).onCollectedEmotionSelected(path);
        }
    }
}
