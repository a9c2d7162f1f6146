/*
 * Represents a pool of exercise file names plus how many to draw from it, with draws made by
 * SecureRandom. getGroup parses text such as "3 1 2,Foo": the first token is the count, numeric
 * tokens become normalized numbered file names, and every name gets a .prog suffix if it lacks
 * one. Groups compare by saturation, which is the drawn count as a percentage of pool size.
 */
package Services.problems.exams;

import flowchart.utils.FileUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GroupExercises implements Comparable<GroupExercises>{

	
	int numberExercises=0;
	
	/**
	 * The TreeSet keeps names sorted and silently drops duplicates.
	 */
	Set<String> listExercises=new TreeSet<String>();
	
	public GroupExercises() {
	}
	

	public int getNumberExercises() {
		return numberExercises;
	}

	public void setNumberExercises(int numberExercises) {
		this.numberExercises = numberExercises;
	}

	public Set<String> getListExercises() {
		return listExercises;
	}

	public void setListExercises(Set<String> listExercises) {
		this.listExercises = listExercises;
	}

	public void addExercise(String exerc) {
		this.listExercises.add(exerc);
	}
	

	public void remove(Set<String> selected) {
		this.listExercises.removeAll(selected);
	}
	
	public Set<String> generateExercises() {
		return generateExercises(new TreeSet<String>(),numberExercises);
	}

	public Set<String> generateExercises(int size) {
		return generateExercises(new TreeSet<String>(),size);
	}
	
	
	public Set<String> generateExercises(Set<String> prohibited) {
		return generateExercises(prohibited,numberExercises);
	}
	
	/**
	 * The pool is copied minus the prohibited names. Each step removes one random element from
	 * that copy, so no name is drawn twice. The result is smaller than size when the filtered pool
	 * is smaller, and empty when the pool is empty. For example, a 19-name pool with 5 prohibited
	 * and size 8 draws 8 of the remaining 14.
	 */
	public Set<String> generateExercises(Set<String> prohibited, int size) {
		
		List<String> myExercises=new ArrayList<String>(this.listExercises);
		myExercises.removeAll(prohibited);

		SecureRandom rnd = new SecureRandom();
		List<String> selectedExercises=new ArrayList<>();
		
		int sizeList=Math.min(myExercises.size(), size);
		
		for(int i=0;i<sizeList; i++) {
		    int index = rnd.nextInt(myExercises.size());
		    selectedExercises.add(myExercises.remove(index));
		    
		}
		
		return new TreeSet<String>(selectedExercises);
	}



	public int getSaturationPercentage() {
		// The percentage is truncated, so 3 of 8 gives 37. With an empty pool, a nonzero count
		// gives Infinity, which casts to Integer.MAX_VALUE, and a zero count gives NaN, which
		// casts to 0.
		return (int) ( (double) numberExercises/ listExercises.size()*100 );
	}

	@Override
	public int compareTo(GroupExercises o) {
		return getSaturationPercentage()-o.getSaturationPercentage();
	}
	
	@Override
	public String toString() {
		
		StringBuilder txt=new StringBuilder();
		txt.append(numberExercises);
		for (String ex : listExercises) {
			txt.append(" ").append(ex);
		}
		return txt.toString();
	}
	
	
	public static GroupExercises getGroup(String ID, String  group) throws IllegalArgumentException {
		
		// The text is split on runs of spaces, commas and braces. For example, "3 1 2,Foo" yields
		// count 3 and tokens 1, 2 and Foo.
		List<String> elems=Arrays.asList( group.split("[{ ,}]+"));
		
		int num=Integer.valueOf(elems.get(0));

		Set<String> exercs=new TreeSet<String>();
		for( int i=1;i<elems.size(); i++) {
			var file =elems.get(i);
			try {
				int  value=Integer.valueOf(file);
				file=FileUtils.getNormalizedFileNameWithNumber(ID,value);
			}catch (Exception e) {
					// not a number: keep the name as given
			}
			if (file.endsWith("prog")) exercs.add(file) ;
			else exercs.add(file+"."+"prog") ;

		}
		
		// A count larger than the parsed pool is rejected; a count equal to the pool size selects
		// all of it.
		if (num >exercs.size()) throw new IllegalArgumentException("Number of exercises ("+exercs.size()+") is lesser than the select Exercises ("+num+")");
		
		GroupExercises g=new GroupExercises();
		g.numberExercises=num;
		g.listExercises=exercs;

		return g;
	}
	
	/**
	 * Demo run: adding the same 19 names twice leaves 19 in the set. Later draws avoid the 5 names
	 * drawn first.
	 */
	public static void main(String[] args) {
		GroupExercises g=new GroupExercises();
		g.numberExercises=8; 
		for(int i=1; i<20; i++)	g.addExercise("Ficha"+String.format("%03d",i)+".prog");

		System.out.println(g);
		
		for(int i=1; i<20; i++)	g.addExercise("Ficha"+String.format("%03d",i)+".prog");
		System.out.println(g);
		
		Set<String> proib = g.generateExercises(5);
		
		System.out.println("PROIBITED : "+proib);
		for (int i = 0; i < 10; i++) {
			System.out.println(g.generateExercises(proib));
		}
	}
	
	private static final long serialVersionUID = 202302170951L;


	
	

}
