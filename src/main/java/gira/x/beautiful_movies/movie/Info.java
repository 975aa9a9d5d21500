/*
 * A fixed, ordered catalogue of movie lists, each pairing a table name with the names and tagline
 * shown for it. Callers pick an entry by its index in the list.
 */
package gira.x.beautiful_movies.movie;

import java.util.ArrayList;

public class Info {

    /**
     * The instance initializer adds the four entries when the class loads, and their order sets
     * each index. Index 0 is "IMDb Top 250", and index 1, the stored default for "movieList", is
     * the Reddit averaged list.
     */
    public static ArrayList<List> lists = new ArrayList<List>(
            ) {
        {
            add(new List("imdb_top250", "IMDb Top 250", "IMDb Top", "As voted by regular IMDb users"));
            add(new List("reddit_average_top250", "Reddit averaged Top 250",  "Reddit averaged", "Average from IMDb, RT and Metacritic"));
            add(new List("rotten_tomatoes_top100", "Rotten Tomatoes Top 100", "Rotten Tomatoes Top", "Best of all genres"));
            add(new List("blender_open_projects", "Blender's Open Projects", "Blender's Open Projects", "Open source projects made in Blender"));
        }
    };

    public static class List {
        public String tableName;
        public String listName;
        public String plainName;
        public String tagline;

        /**
         * Keeps the four strings exactly as passed, without checks. The first argument is the
         * table name and the last is the tagline.
         */
        public List(String tableName, String listName, String plainName, String tagline) {
            this.tableName = tableName;
            this.listName = listName;
            this.plainName = plainName;
            this.tagline = tagline;
        }
    }
}
