import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PShape;
import processing.core.PVector;

public class dumbass extends PApplet {

  class Particle {
    PVector velocity; //velocity vector of each particle
    float lifespan = 255; // lifespan variable of particle
    PShape part; //the shape it will be. since the only shape is a rectangle, every shape will be a rectangle
    PVector gravity = new PVector(0,0.1f); //attaching a gravity vector
    float partSize;
    
    
    Particle(){
      partSize = random(2,90); 
      part = createShape(); //initialising the particle shape
      part.beginShape(QUAD);
      part.noStroke();
      part.texture(sprite);
      part.normal(5,0,3);
      
      part.vertex(-partSize/2, -partSize/2, 0,0 );
      part.vertex(partSize/2, -partSize/2, sprite.width,0 );
      part.vertex(partSize/2,  partSize/2, sprite.width,sprite.height );
      part.vertex(-partSize/2,  partSize/2, 0,sprite.height );
      
      part.endShape();
      
      rebirth(pmouseX,pmouseY);
      // Random starting lifespans stagger deaths, so particles are not all reborn on the same
      // frame.
      lifespan = random(255);
    }
   
    public PShape getShape() {
      return part;
    }
   
    public void rebirth(float x, float y) {
      float angle = random(TWO_PI); // will get a random angle (on unit circle) for the particle
      float speed = random(2,2.5f); // random speed for where the particle will travel
     
      velocity = new PVector(cos(angle),sin(angle)); //getting the (x,y) coord of the angle. this will give us the direction clamped between 0-1
      velocity.mult(speed); //multiplying speed by the vector
      lifespan = 255.0f; //adjusting lifespan back to max
      // Clearing the matrix drops the translations built up by update, so the particle restarts
      // exactly at (x,y).
      part.resetMatrix();
      part.translate(x,y);
    }
   
    public boolean isDead() {
      if(lifespan < 0.0){
        return true;
      }else{
        return false;
      }
      
    }
   
   public void update(){
     lifespan -= 1.0;
     
     velocity.add(gravity); //particles falls after start velocity
     
     // Alpha follows lifespan, so a particle fades out over 256 frames before isDead turns true.
     part.setTint(color(255,lifespan));
     
     part.translate(velocity.x, velocity.y); // moving particle    
   }
  }

  class ParticleSystem {
   ArrayList<Particle> particles = new ArrayList<Particle>();
   
   PShape particleShape;  
   
    ParticleSystem(int num){
     particleShape = createShape(GROUP);
     for(int i = 0; i < num; i++){
       Particle p = new Particle();
       particles.add(p);
       particleShape.addChild(p.getShape());
     }
   } 
   
   public void update(){
      for(Particle p : particles){
        p.update();
      }
   }
   
   public void setEmitter(float x, float y){
     for(Particle p: particles){
       // Only dead particles move to the emitter; live ones keep their path.
       if(p.isDead()){
         p.rebirth(x,y);
       }
     }
   }
   
   public void display(){
      shape(particleShape);
   }
  }
  int[] nums = new int[6];
  PImage sprite;
  ParticleSystem ps;
  Minim minim;
  AudioPlayer player;

  public void settings() {
    size(800,800, P2D); //Processing 3+ only takes size() here outside the PDE
  }

  public void setup() {
    //SETTING THE STRUCTURES
    size(800,800, P2D);
    minim = new Minim(this);
    player = minim.loadFile("ketsongforsketch.mp3", 4096);
    player.play();
    player.loop();
    
    sprite = loadImage("assface.png"); //loading onto memory / sketch
     
    // The sprite must already be loaded, because each Particle reads its width and height for
    // texture coordinates.
    ps = new ParticleSystem(10); //creating the system
    
    for(int i = 0; i < 6; i++){
      nums[i] = parseInt(random(0,1300)); //giving each element in the nums array a new num
    }
    
    stroke(255); //stroke colour for shapes
    hint(DISABLE_DEPTH_MASK);
  }

  public void draw() {
    
    background(0xffbff0ce);
    fill(255);
    noStroke();
    int i = 0;
    while(i < nums.length){
      // Each pass advances i by three, so only two rects are drawn: i=0 uses nums[1] and nums[2],
      // i=3 uses nums[4] and nums[5].
      rect(i * i++, i * -i, nums[i] * random(i++) * i, nums[i]); 
      // The result is discarded; this call only advances i.
      random(i++);
    }
    variableEllipse(mouseX, mouseY, pmouseX, pmouseY);
   }
   
  public void variableEllipse(int x, int y, int px, int py) {
      // Manhattan distance the mouse moved since the last frame.
      float dx = abs(x - px) + abs(y - py); // dxdy corresponds to size of cursor
      ps.update(); //calling update functions
      ps.display(); //calling display functions
      stroke(dx); //stroke shade for the ellipse
      noFill();
      noStroke();
      ellipse(x,y,dx,dx);
   
      ps.setEmitter(mouseX,mouseY); //adjusting position of particle
   }
   
   public void mousePressed(){
     if(player.isPlaying()){
       player.pause();
       player.rewind();
     }
     // Re-running setup loads a new player and rebuilds nums and the particle system, so the old
     // player is paused first.
     minim.stop(); //closes the old player and its output thread before setup makes new ones
     setup();
   }

  public static void main(String[] args) {
    String[] sketchArgs = {"dumbass"};
    if(args != null){
      PApplet.main(concat(sketchArgs, args));
    }else{
      PApplet.main(sketchArgs);
    }
  }
}
