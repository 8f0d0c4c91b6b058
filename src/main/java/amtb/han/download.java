package amtb.han;

import org.litepal.crud.DataSupport;

/**
 * One downloaded episode, a LitePal row. format is 3 for audio, 4 for video; path is the file's
 * "file://" URL and title_episode its name under vodapp/download/.
 */
public class download extends DataSupport {
    private long id;
    private String title;
    private int episode;
    private int format;
    private String path;
    private String title_episode;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle_episode() {
        return title_episode;
    }

    public void setTitle_episode(String title_episode) {
        this.title_episode = title_episode;
    }
}
