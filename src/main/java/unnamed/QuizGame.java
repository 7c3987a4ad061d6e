package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

// QuizGame - contains current game info and questions
public final class QuizGame
{
	public QuizGame()
	{
		// Field initializers run before this body, so poolSize, width and height already hold
		// their values here.
		order = new int[poolSize];
		options = new String[]{"","","",""};
		pool = new ArrayList<Integer>();
		picked = new ArrayList<Integer>();
		sprite = new Sprite(width, height);
		choices = new CarEntry[poolSize];
	}

	/**
	 * Draws up to howmany distinct ids from choices[0..poolSize-1] with no repeats. It stops early
	 * when the pool runs out, so picked can hold fewer than howmany. Every choices entry must be
	 * filled first.
	 */
	public void pickRandomIds(int howmany)
	{
		Random random = new Random();
		pool.clear();
		picked.clear();
		for(int i=0;i<poolSize;i++)
			pool.add(choices[i].index);
		
		for(int i=0;i<howmany;i++)
		{
			if(pool.size()<=0)
				break;

			int id = random.nextInt(pool.size());
			picked.add(pool.get(id));
			// An int argument picks remove(int index), not remove(Object), so the drawn slot is
			// dropped.
			pool.remove(id);
		}
	}

	/**
	 * id is an index into choices, not a CarEntry.index value. The three wrong answers differ from id
	 * and from each other.
	 */
	public void buildOptions(int id)
	{
		Random r = new Random();
		correctIndex = r.nextInt(4); // put correct answer in a random position
		options[correctIndex] = choices[id].name;
		// One slot for each of the three wrong answers.
		int banned[] = {-1,-1,-1};
		int bannedIndex = 0;
		for(int i=0;i<4;i++)
		{
			// fill the remaining positions with other answers
			if(i==correctIndex)
				continue;

			int random=0;
			for(;;)
			{
				random = r.nextInt(poolSize); // random answer from the pool

				boolean ok = true;
				if(random==id || random>=poolSize)
					ok=false;
				else
					for(int j=0;j<bannedIndex;j++)
						if(banned[j]==random)
							ok=false;

				if(ok)
					break;
			}
			options[i] = choices[random].name;
			banned[bannedIndex]=random;
			bannedIndex++;
		}


		for(int i=0;i<4;i++)
		{
			Log.i("Car Quiz", options[i]); // debug: print options to logcat
		}
	}

	final class CarEntry
	{
		int index = 0;
		String type = "";
		String name = "";
		int pictureId = 0;
		String description = "";
	}

	ArrayList<Integer> pool;
	ArrayList<Integer> picked;

	final float scale = 1.0f;

	final int width  = (int)(640*scale); // quad size in pixels
	final int height = (int)(400*scale);

	final int poolSize = 100; // total length of the question pool

	public CarEntry choices[]; // database
	public int order[]; // random order

	Sprite sprite;

	public int position = 0; // index of the current question in this game
	public int currentIndex = -1;
	public int round = 0;
	public int correctIndex = -1;
	public String[] options; // 4 answer options
}
